// Stand-in for the AdMob SDK's AdListener (ad services are not rebuilt): the callbacks an ad reports.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdClosed() {}

  public void onAdFailedToLoad(int errorCode) {}

  public void onAdLoaded() {}
}
