/*
 * Plays one song from a serialized list. The list and start position come from saved state or the
 * launching intent. The activity binds and starts MusicService, which receives the list and
 * position on connection and starts playing. The activity serves as the MediaPlayerControl for a
 * MusicController anchored to its root view, forwarding controller calls and prev/next taps to the
 * service; the service's onSongReady callback shows the controller. A remote flag under admob
 * decides whether a banner loads. Once storage permission is granted, the download button queues
 * the song's path with DownloadManager, and a broadcast receiver logs the final status.
 */
package com.cyrazo.licensedmp3downloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyrazo.licensedmp3downloader.widget.CGButton;
import com.cyrazo.licensedmp3downloader.widget.CGTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity implements MediaController.MediaPlayerControl, MusicService.OnSongReadyListener {
  /**
   * These keys are shared by the intent extras and the saved instance state, so onCreate reads
   * both sources the same way.
   */
  public static final String KEY_SONGS = "key_songs";
  public static final String KEY_POSITION = "key_position";
  @Bind(R.id.player_root) View rootView;
  @Bind(R.id.player_image) ImageView image;
  @Bind(R.id.player_artist) CGTextView artist;
  @Bind(R.id.player_album) CGTextView album;
  @Bind(R.id.player_title) CGTextView title;
  @Bind(R.id.player_toolbar) Toolbar toolbar;
  @Bind(R.id.player_download) CGButton download;
  @Bind(R.id.adViewWrapper) RelativeLayout adViewWrapper;
  private MusicService musicSrv;
  private Intent playIntent;
  /**
   * This becomes true only in onServiceConnected. Until then the controller's query methods return
   * 0 or false, while musicSrv may still be null.
   */
  private boolean musicBound = false;
  private MusicController controller;
  ArrayList<Song> songList;
  int songPosition;
  Song currentSong;
  DownloadManager downloadManager;
  DownloadManager.Request request;
  /**
   * This is the id returned by enqueue. The completion receiver compares broadcast ids against it
   * to ignore completions of other downloads.
   */
  long downloadReference;
  BroadcastReceiver downloadCompleteReceiver=null;
  /**
   * Set on the first download click and never cleared, so each activity instance enqueues at most
   * one download and registers at most one receiver.
   */
  boolean alreadyDownloading = false;
  private Activity mActivity;
  private Context mContext;
  /**
   * Marks that onPause ran, so onResume rebuilds the controller only when coming back, not on the
   * first resume after onCreate has already built one.
   */
  private boolean paused=false;
  private boolean playbackPaused=false;
  private Firebase myFirebaseRef;
  private ValueEventListener admobListener;
  /**
   * Request code matched in onRequestPermissionsResult to recognise the reply to the storage
   * request.
   */
  private int STORAGE_PERMISSION_CODE = 23;
  private boolean isPermissionGranted = false;
  @Override protected void onStart() {
    super.onStart();
    // playIntent is set only here, so binding and starting happen once per activity instance.
    // Starting as well as binding keeps the service running apart from the binding until onDestroy
    // stops it.
    if(playIntent==null){
      playIntent = new Intent(this, MusicService.class);
      bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
      startService(playIntent);
    }
  }

  @Override protected void onPause() {
    super.onPause();
    paused=true;
  }

  @Override protected void onResume() {
    super.onResume();
    if(paused){
      setController();
      paused=false;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_player);
    ButterKnife.bind(this);
    mActivity = this;
    mContext = this;
    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    //get songs from received intent
    if (savedInstanceState != null) {
      // Saved state is used before the intent, so a recreated activity picks up the list and
      // position it saved rather than the launch extras.
      songList = (ArrayList<Song>) savedInstanceState.getSerializable(KEY_SONGS);
      songPosition = savedInstanceState.getInt(KEY_POSITION);
    } else {
      Bundle extras = getIntent().getExtras();
      if (extras == null) {
        // With no extras there is no list to play. Returning right after finish skips all later
        // setup, so fields such as myFirebaseRef stay null for onDestroy.
        finish();
        return;
      } else {
        songList = (ArrayList<Song>) extras.getSerializable(KEY_SONGS);
        songPosition = extras.getInt(KEY_POSITION);
      }
    }

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle("Playing");
    //admob
    Firebase.setAndroidContext(this);
    // Create a reference to a Firebase location
    myFirebaseRef = new Firebase(System.getProperty("firebase.url", "https://app-backend.example/"));
    // addValueEventListener delivers the current value and then every change, so the banner
    // request can run again each time the flag is written while true. The returned listener is
    // kept so onDestroy can remove it.
    admobListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        boolean adviewShow = Boolean.TRUE.equals(dataSnapshot.child("isShowBanner").getValue(Boolean.class));
        // The banner loads only when the remote flag is true; a missing flag counts as false.
        if(adviewShow){
          AdView mAdView = (AdView) findViewById(R.id.adView);
          AdRequest adRequest = new AdRequest.Builder()
                  .build();
          mAdView.loadAd(adRequest);
          // The wrapper becomes visible only after an ad has loaded, so a failed request leaves it
          // as the layout set it.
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
    //end admob
    currentSong = songList.get(songPosition);
    if(currentSong.getArtist().isEmpty()) {
      // A song with an empty artist gets no download button, so downloadClicked can't be reached
      // for it.
      download.setVisibility(View.GONE);
    }
    title.setText(currentSong.getTitle());
    album.setText(currentSong.getAlbum());
    artist.setText(currentSong.getArtist());
    // Empty image URLs are skipped because Picasso rejects an empty path.
    if(!currentSong.getImage().isEmpty()){
      Picasso.with(this).load(currentSong.getImage()).into(image);
    }
    // First controller build; later builds come from onResume after a pause.
    setController();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(KEY_SONGS, songList);
    outState.putInt(KEY_POSITION, songPosition);
    super.onSaveInstanceState(outState);
  }

  @Override protected void onDestroy() {
    // Unbinds and stops the service that onStart bound and started, so playback ends with the
    // activity; an activity closed in onCreate got neither, nor the remote listener. The receiver
    // exists only if a download was started.
    if (playIntent != null) {
      // Unbinding before stopping lets stopService end the service, because stopService does not
      // destroy a service that still has bound clients.
      unbindService(musicConnection);
      stopService(playIntent);
    }
    if (myFirebaseRef != null) {
      myFirebaseRef.child("admob").removeEventListener(admobListener);
    }
    musicSrv = null;
    if (downloadCompleteReceiver != null) {
      unregisterReceiver(downloadCompleteReceiver);
    }
    super.onDestroy();
  }

  private ServiceConnection musicConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      //get service
      MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
      musicSrv = binder.getService();
      //pass list
      musicSrv.setList(songList);
      musicBound = true;
      musicSrv.setSongReadyListener(PlayerActivity.this);
      // The list is set before the position, so setSong indexes into this activity's list. The
      // ready listener is registered before playSong, so readiness of this first song can reach
      // the activity.
      musicSrv.setSong(songPosition);
      musicSrv.playSong();
    }

    @Override public void onServiceDisconnected(ComponentName name) {
      // Called when the connection to the service is lost. musicSrv stays set, but clearing
      // musicBound makes getDuration, getCurrentPosition and isPlaying report 0 or false.
      musicBound = false;
    }
  };

  private void setController() {
    // A new controller is built on each call. The base class answers Back by calling hide, which
    // MusicController makes a no-op, so Back finishes the activity here instead.
    controller = new MusicController(mActivity) {
      @Override
      public boolean dispatchKeyEvent(KeyEvent event) {
        // If back is pressed then finish player activity
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
          finish();
        }
        return super.dispatchKeyEvent(event);
      }
    };
    controller.setMediaPlayer(this);
    // MediaController takes the next listener first and the previous listener second, which
    // matches playNext and then playPrev.
    controller.setPrevNextListeners(new View.OnClickListener() {
      @Override public void onClick(View v) {
        playNext();
      }
    }, new View.OnClickListener() {
      @Override public void onClick(View v) {
        playPrev();
      }
    });
    controller.setAnchorView(rootView);
    controller.setEnabled(true);
  }

  @Override public void start() {
    // start, pause and seekTo call musicSrv directly; they expect onServiceConnected to have run
    // already.
    musicSrv.go();
  }

  @Override public void pause() {
    musicSrv.pausePlayer();
  }

  @Override public int getDuration() {
    // Until the service is connected, the controller sees a zero-length track at position 0.
    return (musicSrv != null && musicBound) ? musicSrv.getDur() : 0;
  }

  @Override public int getCurrentPosition() {
    return (musicSrv != null && musicBound && musicSrv.isPng()) ? musicSrv.getPosn() : 0;
  }

  @Override public void seekTo(int pos) {
    musicSrv.seek(pos);
  }

  @Override public boolean isPlaying() {
    return (musicSrv != null && musicBound) && musicSrv.isPng();
  }

  @Override public int getBufferPercentage() {
    // No buffering progress is reported, so the controller's secondary progress stays at 0.
    return 0;
  }

  @Override public boolean canPause() {
    return true;
  }

  @Override public boolean canSeekBackward() {
    return true;
  }

  @Override public boolean canSeekForward() {
    return true;
  }

  @Override public int getAudioSessionId() {
    return 0;
  }

  private void playNext() {
    musicSrv.playNext();
    // A timeout of 0 keeps the controller shown until hide is called, and hide does nothing here.
    controller.show(0);
  }

  private void playPrev() {
    musicSrv.playPrev();
    controller.show(0);
  }

  @Override public void onSongReady() {
    // This avoids showing the controller window for an activity that is finishing.
    if (!isFinishing()) {
      controller.show(0);
    }
  }

  @OnClick(R.id.player_download) public void downloadClicked() {

    // Permission is checked on each click. When it is missing, the click only asks for it, and the
    // user must tap again after granting because the permission result only shows a toast.
    if(isWriteStorageAllowed()){
      if(!alreadyDownloading){
        alreadyDownloading = true;
        download.setText("Downloading");
        request = new DownloadManager.Request(
                Uri.parse(currentSong.getPath()));
        request.setDescription("FreeMp3Downloader");
        request.setTitle(currentSong.getTitle());
        // Saves to the public Downloads directory under mp3downloader, with slashes in the title
        // replaced: a title of AC/DC Live is saved as mp3downloader/AC_DC Live.mp3.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/mp3downloader/" + toFileName(currentSong.getTitle()) + ".mp3");
        request.setVisibleInDownloadsUi(true);
        downloadReference = downloadManager.enqueue(request);
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        downloadCompleteReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {

            // -1 is the value used when the broadcast carries no id.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (referenceId == downloadReference) {
              Log.i ("DownloadManager", "Download complete");

              DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
              //set the query filter to our previously Enqueued download
              myDownloadQuery.setFilterById(referenceId);

              //Query the download manager about downloads that have been requested.
              Cursor cursor = downloadManager.query(myDownloadQuery);
              // A cancelled download no longer has a row
              if(cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                int columnLocalUri = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                String savedFilePath = cursor.getString(columnLocalUri);
                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(columnReason);

                // Any status other than successful logs COLUMN_REASON, which holds the error or
                // pause code from the download manager.
                switch(status){
                  case DownloadManager.STATUS_SUCCESSFUL:
                    Log.d("DownloadManager", "Download successful to path " + savedFilePath);
                    break;
                  default:
                    Log.d("DownloadManager", "Something went wrong: " + reason);
                    break;
                }
              }
              // Closed outside the row check, so the cursor is released whether or not a row was
              // found.
              cursor.close();

            }
          }
        };
        // Registered once per activity because of alreadyDownloading and unregistered in
        // onDestroy, so a download that finishes after the activity is gone is not logged.
        registerReceiver(downloadCompleteReceiver, intentFilter);
      }
    }else {
      requestStoragePermission();
    }
  }


  private static String toFileName(String title) {
    // Only forward and back slashes are replaced, because they would split the title into
    // directories. For example, "a\b/c" becomes "a_b_c", and all other characters pass through
    // unchanged.
    return title.replace('/', '_').replace('\\', '_');
  }

  private boolean isWriteStorageAllowed() {
    //Getting the permission status
    int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

    //If permission is granted returning true
    if (result == PackageManager.PERMISSION_GRANTED)
      return true;

    //If permission is not granted returning false
    return false;
  }

  //Requesting permission
  private void requestStoragePermission(){

    if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
      //If the user has denied the permission previously your code will come to this block
      //Here you can explain why you need this permission
    }

    //And finally ask for the permission
    ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_PERMISSION_CODE);
  }


  //This method will be called when the user will tap on allow or deny
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults) {

    //Checking the request code of our request
    if(requestCode == STORAGE_PERMISSION_CODE){

      //If permission is granted
      if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
        //Displaying a toast
        Toast.makeText(this,"Permission granted now you can download song",Toast.LENGTH_LONG).show();
      }else{
        //Displaying another toast if permission is not granted
        Toast.makeText(this,"Oops you just denied the permission, Please Allow to download song",Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * The toolbar's up arrow, enabled in onCreate, acts like Back.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
