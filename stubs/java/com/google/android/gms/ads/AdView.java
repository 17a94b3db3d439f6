// Stand-in for the AdMob SDK's banner AdView (ad services are not rebuilt): a plain view that fetches
// nothing and reports a blank ad loaded on the main thread once loadAd has returned.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
  private AdListener adListener;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest adRequest) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (adListener != null) {
          adListener.onAdLoaded();
        }
      }
    });
  }
}
