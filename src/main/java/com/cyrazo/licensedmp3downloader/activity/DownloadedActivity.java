/*
 * Lists the files in the mp3downloader directory under the public Downloads folder as songs, shows
 * them through SongAdapter, and opens PlayerActivity with the whole list and the tapped position.
 * Two listeners on the Firebase "admob" node follow remote flags: one decides whether the Up
 * button shows the interstitial, the other whether a banner is requested. Both listeners are added
 * in onCreate and removed in onDestroy. The song list is read once, synchronously, at the end of
 * onCreate.
 */
package com.cyrazo.licensedmp3downloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrazo.licensedmp3downloader.PlayerActivity;
import com.cyrazo.licensedmp3downloader.R;
import com.cyrazo.licensedmp3downloader.Song;
import com.cyrazo.licensedmp3downloader.SongAdapter;

import java.io.File;
import java.util.ArrayList;

public class DownloadedActivity extends AppCompatActivity {

    @Bind(R.id.downloaded_loading)
    ProgressBar loading;

    @Bind(R.id.downloaded_songlist)
    ListView songListView;

    InterstitialAd interstitialAd;
    SongAdapter songAdapter;
    ArrayList<Song> songs;
    InterstitialAd mInterstitialAd;
    private Firebase myFirebaseRef;
    private ValueEventListener intiListener;
    private ValueEventListener bannerListener;
    private boolean isLoaded = false;
    /**
     * Starts as true, so before the first snapshot arrives, a loaded interstitial can already be
     * shown on Up.
     */
    private boolean isShowInti = true;
    @Bind(R.id.adViewWrapper)
    RelativeLayout adViewWrapper;
    @Bind(R.id.downloaded_toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_downloaded);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The interstitial is requested once in onCreate and shown only from the Up handler, after
        // the SDK reports it as loaded.
        mInterstitialAd = new InterstitialAd(DownloadedActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded()) {
                    isLoaded = true;
                }
            }
        });

        requestNewInterstitial();

        Firebase.setAndroidContext(DownloadedActivity.this);
        // The database URL comes from the firebase.url system property, or from the given default
        // when the property is unset.
        myFirebaseRef = new Firebase(System.getProperty("firebase.url", "https://your-project.firebaseio.example/"));


        // addValueEventListener fires on every change under "admob" until onDestroy removes it, so
        // the flag follows remote updates; a missing flag counts as false.
        intiListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                isShowInti = Boolean.TRUE.equals(dataSnapshot.child("connectBtnInti").getValue(Boolean.class));
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        bannerListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The banner is requested only when the remote flag is true (a missing flag counts
                // as false). The wrapper becomes visible only after an ad has loaded.
                boolean isShowBanner = Boolean.TRUE.equals(dataSnapshot.child("isShowBanner").getValue(Boolean.class));
                // Every snapshot with the flag set to true starts a new banner request and
                // installs a fresh listener.
                if(isShowBanner) {
                    AdView mAdView = (AdView) findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adViewWrapper.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        fetchSongs();
    }

    @Override
    protected void onDestroy() {
        // The same listener objects returned when they were added must be passed here, so their
        // callbacks stop touching this activity after it is gone.
        myFirebaseRef.child("admob").removeEventListener(intiListener);
        myFirebaseRef.child("admob").removeEventListener(bannerListener);
        super.onDestroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void fetchSongs() {
        songs = new ArrayList<>();
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        File mp3Dir = new File(downloadDir.getAbsolutePath() + "/mp3downloader");
        Log.i("Path", mp3Dir.getAbsolutePath());

        // listFiles returns null when the directory does not exist or cannot be read. In that case
        // no adapter is set and the list stays empty, though the spinner is still hidden below.
        // The order of the returned files is not defined.
        File[] files = mp3Dir.listFiles();
        if (files != null) {
            // the file name without its extension serves as the title
            for (int i = 0; i < files.length; i++) {
                // The last four characters are cut off, so "track.mp3" gives "track". A name
                // shorter than four characters would make substring throw.
                Log.i("File", files[i].getName().substring(0, files[i].getName().length() - 4));
                // Album, artist and image are empty and the duration is 0, so rows show "00:00"
                // and the adapter skips loading an image.
                songs.add(new Song(files[i].getName().substring(0, files[i].getName().length() - 4), "", "", "", 0, files[i].getAbsolutePath()));
            }

            songAdapter = new SongAdapter(this, songs);
            songListView.setAdapter(songAdapter);

            songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(DownloadedActivity.this, PlayerActivity.class);
                    // The list position is also the index into songs, because the adapter maps
                    // positions straight onto this same list.
                    i.putExtra(PlayerActivity.KEY_POSITION, position);
                    // The whole list goes in the extra, which relies on Song being Serializable;
                    // KEY_POSITION selects the track.
                    i.putExtra(PlayerActivity.KEY_SONGS, songs);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        }

        loading.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // Back navigation runs before the interstitial check, so the ad is shown as this
                // screen is being left.
                onBackPressed();
                if (isShowInti) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
                handled = true;
                break;
            }
        }

        // Only the Up item is handled here; every other item goes to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }
}
