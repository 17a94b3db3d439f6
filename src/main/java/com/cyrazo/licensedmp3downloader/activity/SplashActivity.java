/*
 * Shows a full-screen splash for at least three seconds while it preloads two interstitial ads and
 * reads remote flags and notification text from the realtime database, then opens FirstActivity.
 * Two flags gate the move: isSplashTimeOver, set by a timer thread, and isLoaded, set when the
 * AdMob interstitial loads or fails. Whichever of the two arrives second lets startNextActivity go
 * on. When online, a Parse query supplies client ids to MyApplication before FirstActivity starts,
 * and the AdMob ad may then show; closing it shows the Facebook ad if that one has loaded. When
 * offline, a dialog ends the splash.
 */
package com.cyrazo.licensedmp3downloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.cyrazo.licensedmp3downloader.MyApplication;
import com.cyrazo.licensedmp3downloader.R;
import com.cyrazo.licensedmp3downloader.common.InternetChecker;
import com.cyrazo.licensedmp3downloader.notific.CheckRecentRun;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Name of the private shared-preferences file that receives the notification fields and the
     * run-state keys below.
     */
    public static final String PREFS = "PrefsFile";

    /**
     * The AdMob interstitial gates the splash, and the Facebook one is shown only after the AdMob
     * one is closed.
     */
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    InterstitialAd mFacebookInterstitialAd;
    Activity mActivity;
    Context mContext;
    private Firebase myFirebaseRef;
    private ValueEventListener admobListener;

    /**
     * Starts as true until "startInti" arrives, then follows every change under "admob" until
     * onDestroy; a missing flag counts as false.
     */
    private boolean isShowInti = true;
    /**
     * Set when the AdMob request ends in either way, so a failed ad still lets the splash move on.
     */
    private boolean isLoaded = false;
    /**
     * Set by the timer thread after three seconds and read inside the posted Runnable.
     */
    private boolean isSplashTimeOver = false;
    /**
     * Set by the first call that goes on, so a later posted call does not open the next screen
     * again.
     */
    private boolean isNextActivityStarted = false;
    /**
     * True once the Facebook request ends, even on error, so it marks a finished request and not a
     * ready ad; onAdClosed therefore also checks isAdLoaded.
     */
    private boolean isFaceAdsLoaded = false;
    private boolean isShowAdMobThenFace = false;

    /**
     * Both stay null until the "notific" read arrives, and recordRunTime, enableNotification and
     * disableNotification all write through editor.
     */
    private SharedPreferences settings = null;
    private SharedPreferences.Editor editor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_splash);

        mActivity = this;
        mContext = this;

        // Both ad requests start before any remote flag is read, so they load whatever "startInti"
        // says; the flag only decides whether the AdMob ad is shown.
        adsMob();
        facebookAds();


        Firebase.setAndroidContext(this);
        myFirebaseRef = new Firebase(System.getProperty("firebase.url", "https://app-config.example/"));
        admobListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                isShowInti = Boolean.TRUE.equals(snapshot.child("startInti").getValue(Boolean.class));
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });


        // From here on the field refers to the "notific" child, so the rest of the class reaches
        // "admob" through getParent.
        myFirebaseRef = myFirebaseRef.child("notific");
        // A single read rather than a live listener, so later edits under "notific" reach the
        // device only on the next launch.
        myFirebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                editor = settings.edit();

                // Each field is applied as it is put, giving one asynchronous write per field.
                editor.putString("content", snapshot.child("content").getValue(String.class)).apply();
                editor.putString("ticker", snapshot.child("ticker").getValue(String.class)).apply();
                editor.putString("title", snapshot.child("title").getValue(String.class)).apply();
                editor.putInt("days", snapshot.child("days").getValue(Integer.class)).apply();

                // On the first enabled run there is no "lastRun" yet, and after a disabled run
                // "enabled" is false, so enableNotification stamps it and sets "enabled". Later
                // runs only refresh the timestamp. A missing flag counts as false.
                if (Boolean.TRUE.equals(snapshot.child("enable").getValue(Boolean.class))) {
                    if (!settings.contains("lastRun") || !settings.getBoolean("enabled", false))
                        enableNotification(null);
                    else
                        recordRunTime();

                    Log.v("MainActivityLog", "Starting CheckRecentRun service...");
                    // The service is started on every enabled run, after the run state has been
                    // stored.
                    startService(new Intent(SplashActivity.this, CheckRecentRun.class));


                } else
                    disableNotification(null);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });


        // Runs off the UI thread. Even if the sleep is interrupted, finally still marks the time
        // as over and tries to move on.
        Thread timerThread = new Thread(){
            public void run(){
                try{
                    sleep(3000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }finally{
                    isSplashTimeOver = true;
                    // If the ad has not finished yet, this call does nothing and the later ad
                    // callback moves on instead. For example, if the ad fails at 1 s, the timer's
                    // call at 3 s goes on; if the ad loads at 5 s, the ad callback's call goes on.
                    startNextActivity();
                    
                }
            }
        };
        timerThread.start();

    }

    /**
     * The listener is attached before the request, so every outcome, success or failure, reaches
     * startNextActivity.
     */
    private void adsMob() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Requires both flags because isFaceAdsLoaded is also set after an error;
                // isAdLoaded tells whether an ad is actually ready.
                if (isFaceAdsLoaded && mFacebookInterstitialAd.isAdLoaded()) {
                    mFacebookInterstitialAd.show();
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                isLoaded = true;
                startNextActivity();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded()) {
                    isLoaded = true;
                    startNextActivity();
                }

            }

        });


        requestNewInterstitial();

    }

    private void facebookAds() {
        // Instantiate an InterstitialAd object.
        mFacebookInterstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial_splash_ad_unit_id));

        // Set listeners for the Interstitial Ad
        mFacebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {


            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The failed ad is destroyed, yet the flag is still set, so the flag only records
                // that the request has ended.
                mFacebookInterstitialAd.destroy();
                isFaceAdsLoaded = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {

                isFaceAdsLoaded = true;

            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        mFacebookInterstitialAd.loadAd();
    }

    /**
     * Builds a default request; adsMob is its only caller.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from the timer thread and from AdMob callbacks. It posts to the UI thread, and only
     * the first call that runs after both conditions hold goes on.
     */
    private void startNextActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Proceed only once the ad request has finished and the splash delay has passed
                if (isLoaded && isSplashTimeOver && !isNextActivityStarted) {
                    isNextActivityStarted = true;
                    // When offline, the Parse query is skipped and FirstActivity is not opened; a
                    // dialog is shown instead.
                    if (InternetChecker.getInstance(mActivity).isOnline()) {
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("JamendoIds");
                        // done is called back later, so FirstActivity starts only after the ids
                        // have been handed to MyApplication.
                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> objects, ParseException e) {
                                // On success, each object's "clientId" is added in query order,
                                // and a missing value is added as null.
                                if (e == null) {
                                    ArrayList<String> clientIds = new ArrayList<String>();
                                    for (ParseObject object : objects) {
                                        String clientId = object.getString("clientId");
                                        clientIds.add(clientId);
                                        Log.i("Splash", "Adding client id to list");
                                    }
                                    MyApplication.getInstance().setClientIds(clientIds);
                                } else {
                                    // On a query error a fixed list of three ids is used, so
                                    // MyApplication gets a list on both paths before FirstActivity
                                    // starts.
                                    ArrayList<String> clientIds = new ArrayList<String>();
                                    clientIds.add("CLIENT_ID_1");
                                    clientIds.add("CLIENT_ID_2");
                                    clientIds.add("CLIENT_ID_3");
                                    MyApplication.getInstance().setClientIds(clientIds);
                                }

                                final Intent i = new Intent(SplashActivity.this, FirstActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);




                                // The AdMob ad is shown over FirstActivity only when the remote
                                // flag allows it and the ad has loaded; closing it may then show
                                // the Facebook ad.
                                if (isShowInti) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }
                                }

                            }
                        });

                    } else {
                        // The dialog is skipped once the activity is already finishing.
                        if (!isFinishing()) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button is handled; it dismisses the dialog
                                    // and closes the splash.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            dialog.dismiss();
                                            finish();
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder internetErrorDialog = new AlertDialog.Builder(SplashActivity.this)
                                    .setMessage("No Internet Connection available.")
                                    .setPositiveButton("Ok", dialogClickListener);
                            internetErrorDialog.show();
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // myFirebaseRef points at "notific" by now.
        myFirebaseRef.getParent().child("admob").removeEventListener(admobListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause finishes the splash, so it does not stay behind FirstActivity on the back
        // stack.
        finish();
    }

    /**
     * Stores the current time under "lastRun". commit writes synchronously on the calling thread.
     */
    public void recordRunTime()
    {
        editor.putLong("lastRun", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * The View parameter is unused, and the code here passes null. It writes "lastRun" and
     * "enabled" in a single commit.
     */
    public void enableNotification(View v)
    {
        editor.putLong("lastRun", System.currentTimeMillis());
        editor.putBoolean("enabled", true);
        editor.commit();
        Log.v("MainActivityLog", "Notifications enabled");
    }

    /**
     * Clears only "enabled" and leaves "lastRun" in place, so a later enabled run finds "enabled"
     * false and calls enableNotification again.
     */
    public void disableNotification(View v)
    {
        editor.putBoolean("enabled", false);
        editor.commit();
        Log.v("MainActivityLog", "Notifications disabled");
    }
}
