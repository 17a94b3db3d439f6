/*
 * Checks the downloaded-songs screen against the emulated external storage. A file placed in
 * Downloads/mp3downloader becomes a list row, and tapping that row opens the player with the
 * file's path as the song. A second test runs with no folder at all. The first test also closes
 * the screen through Home and checks that later changes to the remote ad flags no longer reach it.
 */
package com.cyrazo.licensedmp3downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.licensedmp3downloader.AppTestBase;
import com.cyrazo.licensedmp3downloader.PlayerActivity;
import com.cyrazo.licensedmp3downloader.R;
import com.cyrazo.licensedmp3downloader.Song;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DownloadedActivityTest extends AppTestBase {

  @Test public void listsTheDownloadedFilesAndOpensThePlayerOnOne() throws Exception {
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mp3downloader");
    // mkdirs has to succeed, so the folder must not already exist when the test starts.
    assertTrue(dir.mkdirs());
    File file = new File(dir, "Night_Day.mp3");
    // The file is empty, so its row shows the name without the .mp3 extension and a duration of
    // 00:00.
    assertTrue(file.createNewFile());

    ActivityController<DownloadedActivity> controller = Robolectric.buildActivity(DownloadedActivity.class).setup();
    DownloadedActivity activity = controller.get();
    // The spinner is hidden once the files have been listed.
    assertEquals(View.GONE, activity.findViewById(R.id.downloaded_loading).getVisibility());
    ListView list = (ListView) activity.findViewById(R.id.downloaded_songlist);
    assertEquals(1, list.getAdapter().getCount());
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("Night_Day", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
    assertEquals("00:00", ((TextView) row.findViewById(R.id.song_duration)).getText().toString());

    shadowOf(list).performItemClick(0);
    Intent player = shadowOf(activity).getNextStartedActivity();
    assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    // Position 0 of the one-song list handed to the player.
    assertEquals(0, player.getIntExtra(PlayerActivity.KEY_POSITION, -1));
    // The song's path is the file's absolute path, so the player loads the local file.
    assertEquals(file.getAbsolutePath(),
        ((ArrayList<Song>) player.getSerializableExtra(PlayerActivity.KEY_SONGS)).get(0).getPath());

    // A remote "admob" node without its flags breaks nothing.
    dropAndRestoreAdmobFlags();
    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
    assertFlagsUnheardOnceDestroyed(controller);
  }

  @Test public void withNoFolderTheListStaysEmptyAndTheSpinnerHides() {
    DownloadedActivity activity = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
    assertEquals(View.GONE, activity.findViewById(R.id.downloaded_loading).getVisibility());
    // With no folder, no adapter is set at all, but the spinner is still hidden.
    assertNull(((ListView) activity.findViewById(R.id.downloaded_songlist)).getAdapter());
  }
}
