// Stand-in for the Facebook Audience Network SDK's InterstitialAd (ad services are not rebuilt): a load
// answers with a blank ad on the main thread after the call returns; show() displays nothing and
// reports the ad displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private InterstitialAdListener adListener;
  private boolean loaded;

  public InterstitialAd(Context context, String placementId) {}

  public void setAdListener(InterstitialAdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd() {
    handler.post(new Runnable() {
      @Override public void run() {
        loaded = true;
        if (adListener != null) {
          adListener.onAdLoaded(InterstitialAd.this);
        }
      }
    });
  }

  public boolean isAdLoaded() {
    return loaded;
  }

  public void show() {
    handler.post(new Runnable() {
      @Override public void run() {
        if (adListener != null) {
          adListener.onInterstitialDisplayed(InterstitialAd.this);
          adListener.onInterstitialDismissed(InterstitialAd.this);
        }
      }
    });
  }

  public void destroy() {
    loaded = false;
  }
}
