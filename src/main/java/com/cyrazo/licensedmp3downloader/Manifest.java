package com.cyrazo.licensedmp3downloader;

/**
 * Wrapper class for the AndroidManifest's permission classes.
 */
public final class Manifest {
  /**
   * Holds this app's C2D_MESSAGE permission name as a string constant.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.cyrazo.licensedmp3downloader.permission.C2D_MESSAGE";
  }
}
