// Stand-in for the Facebook Audience Network SDK's NativeAdsManager (ad services are not rebuilt): a load
// reports onAdsLoaded on the main thread after the call returns, and nextNativeAd() hands blank ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
  private final int adsCount;
  private int handed;
  private Listener listener;

  public interface Listener {
    void onAdsLoaded();

    void onAdError(AdError adError);
  }

  public NativeAdsManager(Context context, String placementId, int adsCount) {
    this.adsCount = adsCount;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void loadAds() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (listener != null) {
          listener.onAdsLoaded();
        }
      }
    });
  }

  public NativeAd nextNativeAd() {
    return handed++ < adsCount ? new NativeAd() : null;
  }
}
