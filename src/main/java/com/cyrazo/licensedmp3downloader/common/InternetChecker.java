/*
 * Reports whether the device has a network that is both available and connected. One shared
 * instance is used, and each getInstance call replaces the static context with the application
 * context. isOnline queries the connectivity service afresh on every call.
 */
package com.cyrazo.licensedmp3downloader.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetChecker {
    private static InternetChecker mInstance = new InternetChecker();
    boolean connected = false;
    static Context mContext;
    ConnectivityManager connectivityManager;

    public InternetChecker() { }

    public static InternetChecker getInstance(Context context) {
        mContext = context.getApplicationContext();
        return mInstance;
    }
    public boolean isOnline() {
        try {
            connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // If the lookup throws, the last stored result is returned instead. That result starts
            // as false. This includes a call made before getInstance, when mContext is still null.
            connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        }
        catch (Exception e)
        {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
        }
        return connected;
    }
}
