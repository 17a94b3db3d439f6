/*
 * Shows the songs that match a search query in a list, with banner and interstitial ads switched
 * on by remote flags. onCreate takes the query from saved state or the launching intent, sets up
 * the toolbar, attaches two listeners to the "admob" node of the realtime database and then calls
 * fetchSongs. fetchSongs asks Api.search for results and turns each JSON entry into a Song. Only
 * on a parsed success does it build the list header, adapter and click handling. Tapping a row
 * opens the player with the whole list and the tapped index, and onDestroy detaches both database
 * listeners.
 */
package com.cyrazo.licensedmp3downloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.cyrazo.licensedmp3downloader.Api;
import com.cyrazo.licensedmp3downloader.PlayerActivity;
import com.cyrazo.licensedmp3downloader.R;
import com.cyrazo.licensedmp3downloader.SearchSongAdapter;
import com.cyrazo.licensedmp3downloader.Song;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends AppCompatActivity {

    /**
     * Key for the query in both the launching intent's extras and the saved state, so a recreated
     * activity gets the same query back without the intent.
     */
    public static final String KEY_QUERY = "key_query";

    @Bind(R.id.downloaded_loading)
    ProgressBar loading;
    @Bind(R.id.downloaded_songlist)
    ListView songListView;
    @Bind(R.id.adViewWrapper)
    RelativeLayout adViewWrapper;
    @Bind(R.id.downloaded_toolbar)
    Toolbar toolbar;

    /**
     * Filled by fetchSongs and passed whole to the player, so the index sent with a click must
     * refer to positions in this list.
     */
    ArrayList<Song> songs;
    String searchQuery;
    TextView searchText;
    LinearLayout contentTonesHub;

    SearchSongAdapter searchSongAdapter;
    LayoutInflater layoutinflater;

    private Context mContext;
    private Activity mActivity;

    InterstitialAd interstitialAd;

    private Firebase myFirebaseRef;
    /**
     * Kept so onDestroy can remove the very listener objects that were added.
     */
    private ValueEventListener intiListener;
    private ValueEventListener bannerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_downloaded);
        ButterKnife.bind(this);

        mActivity = this;
        mContext = this;

        // A saved query takes precedence over the intent, so a recreated activity keeps the title
        // and search it had.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString(KEY_QUERY);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // finish only asks for the activity to close; the rest of onCreate still runs.
                finish();
            } else
                searchQuery = extras.getString(KEY_QUERY);
        }

        // The toolbar becomes the action bar first, so the title and the up arrow set below apply
        // to it.
        setSupportActionBar(toolbar);
        setTitle(searchQuery);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The database client needs an Android context before the first Firebase reference is
        // built.
        Firebase.setAndroidContext(this);
        // The base URL comes from a system property, and the fallback is used when that property
        // is unset.
        myFirebaseRef = new Firebase(System.getProperty("firebase.url", "https://app-config.example/"));
        // This listener fires on the first read and again on every change under "admob", until
        // onDestroy removes it. Each time "connectBtnInti" is true (a missing flag counts as
        // false), a new interstitial is loaded and shown.
        intiListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (Boolean.TRUE.equals(snapshot.child("connectBtnInti").getValue(Boolean.class))) {
                    showInterstitial();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        // Like the interstitial listener, this one runs on the first read and on each later
        // change. Whenever "isShowBanner" is true it requests a fresh banner into R.id.adView, and
        // the wrapper becomes visible only once an ad has loaded. A later false value does not
        // hide a banner already shown.
        bannerListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (Boolean.TRUE.equals(snapshot.child("isShowBanner").getValue(Boolean.class))) {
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
        // Both listeners were added to child("admob") of this reference, so removing them here
        // stops ad callbacks after the activity is gone.
        myFirebaseRef.child("admob").removeEventListener(intiListener);
        myFirebaseRef.child("admob").removeEventListener(bannerListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored through putSerializable; getString in onCreate still reads it because the value
        // is a String.
        outState.putSerializable(KEY_QUERY, searchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Starts with a fresh empty list, so songs from an earlier call are not kept. Everything after
     * the request happens in the callback. The failure callback does nothing, so on failure the
     * spinner stays visible and the list stays empty.
     */
    private void fetchSongs() {


        songs = new ArrayList<Song>();

        Api.search(searchQuery, new Api.Callback() {
            @Override
            public void success(JSONObject response) {
                try {
                    // toString(2) pretty-prints the response with a two-space indent. It can throw
                    // JSONException, which lands in the same catch.
                    Log.i("Response", response.toString(2));
                    JSONArray results = response.getJSONArray("results");
                    for (int i = 0; i < results.length(); ++i) {
                        // Entries that Song.fromJson turns into null are skipped, so list
                        // positions count only accepted songs.
                        Song s = Song.fromJson(results.getJSONObject(i));
                        if (s != null)
                            songs.add(s);
                    }

                    LayoutInflater inflater = getLayoutInflater();
                    ViewGroup header = (ViewGroup) inflater.inflate(R.layout.item_header, songListView, false);
                    // The header is added before setAdapter and marked not selectable, so taps on
                    // it do not reach the item click listener.
                    songListView.addHeaderView(header, null, false);

                    searchText = (TextView) header.findViewById(R.id.song_title);
                    searchText.setText(searchQuery);

                    contentTonesHub = (LinearLayout) header.findViewById(R.id.content_tones_hub);
                    contentTonesHub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If no app can handle the link, resolveActivity returns null and the
                            // tap does nothing.
                            Uri webpage = Uri.parse("http://partner-link.example/");
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    searchSongAdapter = new SearchSongAdapter(SearchResultsActivity.this, songs);
                    songListView.setAdapter(searchSongAdapter);
                    songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            int currentPosition;

                            // Header rows are not part of the song list
                            currentPosition = position - songListView.getHeaderViewsCount();

                            // For example, with one header, tapping the third row gives position 2
                            // and currentPosition 1, which is the second song.
                            Intent i = new Intent(SearchResultsActivity.this, PlayerActivity.class);
                            i.putExtra(PlayerActivity.KEY_POSITION, currentPosition);
                            // ArrayList picks the Serializable overload of putExtra, so every Song
                            // in the list is serialized into the intent.
                            i.putExtra(PlayerActivity.KEY_SONGS, songs);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    });

                } catch (JSONException e) {
                    // On a parse error, any songs added so far stay in the list, but no header,
                    // adapter or click listener is installed.
                    e.printStackTrace();
                }
                // Runs after both a parsed success and a parse error, so the spinner is hidden in
                // either case.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void failure(String message) {

            }

        });

    }

    /**
     * Each call replaces the field with a new ad and loads it. The ad is shown from onAdLoaded as
     * soon as it arrives, while the close and load-failure callbacks only call the defaults.
     */
    private void showInterstitial() {
        interstitialAd =  new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

        });


        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts only after the listener is attached.
        interstitialAd.loadAd(adRequest);
    }

}
