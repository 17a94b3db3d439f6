/*
 * Drives PlayerActivity and MusicService under Robolectric with faked media. Every MediaPlayer
 * created is recorded through a shadow create listener, and the newest one's data source shows
 * which song is loaded. setUp builds a service by hand and registers its binder, so the activity's
 * bind connects without a real host. The tests cover playback and the controller buttons,
 * wrap-around of next and previous, queuing a download and its permission path, a missing intent,
 * and a song with no artist.
 */
package com.cyrazo.licensedmp3downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends AppTestBase {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<ShadowMediaPlayer> players = new ArrayList<>();
  /**
   * Three songs: index 0 has a cover, index 1 has a slash in its title, and index 2 has no artist.
   */
  private ArrayList<Song> songs;

  @Before public void setUp() {
    // Audio and image URLs point at the stub tracks server, whose base is the API property with
    // the version segment removed.
    String base = System.getProperty("tracks.api").replace("/v3.0", "");
    songs = new ArrayList<>();
    songs.add(new Song("Paper Boats", "Small Rooms", "Ivo Marsh", base + "/image/5.png", 156, base + "/audio/5.wav"));
    songs.add(new Song("Night/Day", "City Loops", "The Quiet Engines", "", 243, base + "/audio/3.wav"));
    songs.add(new Song("Lantern", "Small Rooms", "", "", 201, base + "/audio/6.wav"));
    // Every source reports a length of 60000 ms and no preparation delay. prepareAsync therefore
    // finishes as soon as the looper runs, and a seek to 5000 stays in range.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    // MusicService makes its one player in onCreate and reuses it through reset, so the last entry
    // recorded belongs to the most recently created service.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    // The host's part: binding hands the activity the service's binder.
    MusicService service = Robolectric.buildService(MusicService.class).create().get();
    // From here on, a bindService call for MusicService connects to this instance's binder.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MusicService.class), service.onBind(null));
  }

  /**
   * Opens the player at the given index and idles the main looper, so the bind and the
   * asynchronous prepare have finished before the test looks.
   */
  private ActivityController<PlayerActivity> open(int position) {
    Intent intent = new Intent().putExtra(PlayerActivity.KEY_SONGS, songs).putExtra(PlayerActivity.KEY_POSITION, position);
    ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  private void assertPlaying(int index) {
    // Compares with the newest player, whose data source playSong resets and sets again on every
    // call.
    assertEquals(DataSource.toDataSource(songs.get(index).getPath()), players.get(players.size() - 1).getDataSource());
  }

  private static MediaController controllerOf(PlayerActivity activity) throws Exception {
    // The activity's controller field is read through reflection.
    Field field = PlayerActivity.class.getDeclaredField("controller");
    field.setAccessible(true);
    return (MediaController) field.get(activity);
  }

  @Test public void playerPlaysTheChosenSongAndTheControllerActsOnTheService() throws Exception {
    ActivityController<PlayerActivity> controller = open(1);
    PlayerActivity activity = controller.get();
    assertEquals("Night/Day", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
    assertEquals("City Loops", ((TextView) activity.findViewById(R.id.player_album)).getText().toString());
    assertEquals("The Quiet Engines", ((TextView) activity.findViewById(R.id.player_artist)).getText().toString());
    assertPlaying(1);
    assertTrue(activity.isPlaying());
    MediaController mediaController = controllerOf(activity);
    assertTrue(mediaController.isShowing());

    // isPlaying is checked right after each call, with no looper run in between.
    activity.pause();
    assertFalse(activity.isPlaying());
    activity.start();
    assertTrue(activity.isPlaying());
    // The seek is completed through the looper, which is why it idles before the position is read.
    activity.seekTo(5000);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.getCurrentPosition() >= 5000);

    Resources system = Resources.getSystem();
    // The controller's next and prev buttons belong to the platform layout, so they are found by
    // their android-package ids.
    mediaController.findViewById(system.getIdentifier("next", "id", "android")).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Next from index 1 moves to index 2.
    assertPlaying(2);
    mediaController.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
    // Two steps back from index 2 reach index 0. No idle is needed, because playSong sets the data
    // source before the asynchronous prepare starts.
    mediaController.findViewById(system.getIdentifier("prev", "id", "android")).performClick();
    assertPlaying(0);

    // After recreation the list is the same, and the position is the 1 first given, not the 0 the
    // buttons reached.
    controller.recreate();
    assertEquals(songs, controller.get().songList);
    assertEquals(1, controller.get().songPosition);

    // A remote "admob" node without its flags breaks nothing.
    dropAndRestoreAdmobFlags();
    // The Home item in the action bar finishes the screen.
    controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(controller.get().isFinishing());
    assertFlagsUnheardOnceDestroyed(controller);
    // Once the screen is destroyed, the service has been stopped and no connection is left bound.
    assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
  }

  @Test public void nextAndPreviousWrapAtTheEnds() {
    MusicService service = Robolectric.buildService(MusicService.class).create().get();
    service.setList(songs);
    service.setSong(2);
    // With setSong(2) on three songs, next computes (2 + 1) % 3 = 0 and previous computes (0 - 1 +
    // 3) % 3 = 2.
    service.playNext();
    assertPlaying(0);
    service.playPrev();
    assertPlaying(2);
  }

  @Test public void downloadEnqueuesTheSongOnceIntoTheDownloadsFolder() {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    PlayerActivity activity = open(1).get();
    TextView download = (TextView) activity.findViewById(R.id.player_download);
    download.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // A second tap after the first has been handled must not queue a second request.
    download.performClick();

    DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    assertEquals(1, shadowOf(manager).getRequestCount());
    assertEquals("Downloading", download.getText().toString());
    DownloadManager.Request request = shadowOf(manager).getRequest(activity.downloadReference);
    assertEquals(songs.get(1).getPath(), shadowOf(request).getUri().toString());
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // The slash in "Night/Day" becomes an underscore, so the file is saved as Night_Day.mp3 in an
    // mp3downloader folder under Downloads.
    assertEquals(new File(downloads, "mp3downloader/Night_Day.mp3"), new File(shadowOf(request).getDestination().getPath()));
    // The completion broadcast for this download is looked up.
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.downloadReference));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test public void withoutPermissionTheDownloadAsksAndTheAnswerShowsAToast() {
    // With the permission denied, the tap asks for it and queues no download.
    shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    PlayerActivity activity = open(0).get();
    activity.findViewById(R.id.player_download).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    assertEquals(0, shadowOf(manager).getRequestCount());
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // Both answers come back with request code 23, and each one shows its own toast.
    activity.onRequestPermissionsResult(23, permissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("Oops you just denied the permission, Please Allow to download song", ShadowToast.getTextOfLatestToast());
    activity.onRequestPermissionsResult(23, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals("Permission granted now you can download song", ShadowToast.getTextOfLatestToast());
  }

  @Test public void withoutExtrasThePlayerClosesAtOnce() {
    // Uses create() only, with no songs or position extras. The activity is already finishing when
    // onCreate returns, and destroy ends it.
    ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).create();
    assertTrue(controller.get().isFinishing());
    controller.destroy();
  }

  @Test public void aSongWithNoArtistHasNoDownloadButton() {
    // Index 2, "Lantern", has an empty artist, so the download button is gone.
    assertEquals(View.GONE, open(2).get().findViewById(R.id.player_download).getVisibility());
  }
}
