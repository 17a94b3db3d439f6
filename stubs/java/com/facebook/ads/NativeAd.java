// Stand-in for the Facebook Audience Network SDK's NativeAd (ad services are not rebuilt): a blank ad with
// empty texts and no images.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
  public static class Image {}

  public String getAdCallToAction() {
    return "";
  }

  public String getAdTitle() {
    return "";
  }

  public String getAdBody() {
    return "";
  }

  public Image getAdCoverImage() {
    return null;
  }

  public Image getAdIcon() {
    return null;
  }

  /** The stand-in's ads have no images, so the view is left as it is. */
  public static void downloadAndDisplayImage(Image image, ImageView imageView) {}

  /** The stand-in's ads take no clicks, so nothing is registered. */
  public void registerViewForInteraction(View view) {}
}
