// Stand-in for the AdMob SDK's InterstitialAd (ad services are not rebuilt): a load answers with a blank
// ad on the main thread after the call returns; show() displays nothing and reports the ad closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AdListener adListener;
  private boolean loaded;

  public InterstitialAd(Context context) {}

  public void setAdUnitId(String adUnitId) {}

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest adRequest) {
    handler.post(new Runnable() {
      @Override public void run() {
        loaded = true;
        if (adListener != null) {
          adListener.onAdLoaded();
        }
      }
    });
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    handler.post(new Runnable() {
      @Override public void run() {
        if (adListener != null) {
          adListener.onAdClosed();
        }
      }
    });
  }
}
