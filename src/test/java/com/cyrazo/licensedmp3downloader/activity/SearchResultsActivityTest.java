/*
 * Runs the search results screen against the stub tracks API with the known client ids. It checks
 * the rows, a cover loaded through Picasso, the banner, and the intent that a tap sends to the
 * player. The second test drives SearchSongAdapter alone to show that a reused row view loses the
 * previous row's cover. Every wait pumps the main looper, because network answers and image loads
 * arrive there.
 */
package com.cyrazo.licensedmp3downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrazo.licensedmp3downloader.AppTestBase;
import com.cyrazo.licensedmp3downloader.MyApplication;
import com.cyrazo.licensedmp3downloader.PlayerActivity;
import com.cyrazo.licensedmp3downloader.R;
import com.cyrazo.licensedmp3downloader.SearchSongAdapter;
import com.cyrazo.licensedmp3downloader.Song;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest extends AppTestBase {

  @Test public void searchListsTheMatchingTracksAndOpensThePlayer() throws Exception {
    // Without these ids the API call ends in failure, so they are set before the screen starts.
    MyApplication.getInstance().setClientIds(knownIds());
    Intent intent = new Intent().putExtra(SearchResultsActivity.KEY_QUERY, "quiet engines");
    ActivityController<SearchResultsActivity> controller =
        Robolectric.buildActivity(SearchResultsActivity.class, intent).setup();
    SearchResultsActivity activity = controller.get();
    ListView list = (ListView) activity.findViewById(R.id.downloaded_songlist);
    // The list gets its adapter only once the results have arrived.
    waitFor("the results", () -> list.getAdapter() != null);

    // The query also becomes the screen's title.
    assertEquals("quiet engines", activity.getTitle().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.downloaded_loading).getVisibility());
    // There are three rows: row 0 shows the query itself, and the rows after it are songs.
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("quiet engines",
        ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.song_title)).getText().toString());
    View row = list.getAdapter().getView(2, null, list);
    assertEquals("Static Bloom", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
    assertEquals("The Quiet Engines", ((TextView) row.findViewById(R.id.song_artist)).getText().toString());
    // A track of an hour or more keeps the hour field in its row.
    assertEquals("01:02:05", ((TextView) row.findViewById(R.id.song_duration)).getText().toString());
    // Row 2 is not one of the rows that ask for an ad, so its ad frame is gone.
    assertEquals(View.GONE, row.findViewById(R.id.flAdMain).getVisibility());
    ImageView image = (ImageView) row.findViewById(R.id.song_image);
    waitFor("the cover through Picasso", () -> image.getDrawable() != null);
    waitFor("the banner", () -> activity.findViewById(R.id.adViewWrapper).getVisibility() == View.VISIBLE);

    shadowOf(list).performItemClick(2);
    Intent player = shadowOf(activity).getNextStartedActivity();
    assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    // Row 2 stands for song 1, because row 0 is not a song.
    assertEquals(1, player.getIntExtra(PlayerActivity.KEY_POSITION, -1));
    assertEquals("Static Bloom",
        ((ArrayList<Song>) player.getSerializableExtra(PlayerActivity.KEY_SONGS)).get(1).getTitle());

    // A remote "admob" node without its flags breaks nothing.
    dropAndRestoreAdmobFlags();
    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
    // Kept before destruction, so the check afterwards can show that the field was not replaced.
    Object interstitial = activity.interstitialAd;
    assertFlagsUnheardOnceDestroyed(controller);
    assertSame(interstitial, activity.interstitialAd);
  }

  @Test public void aSongWithoutCoverClearsTheCoverOfTheRowViewItReuses() {
    Application app = RuntimeEnvironment.getApplication();
    app.setTheme(R.style.AppTheme);
    // A cover URL on the stub server, built by removing the version segment from the API base.
    String cover = System.getProperty("tracks.api").replace("/v3.0", "") + "/image/1.png";
    ArrayList<Song> songs = new ArrayList<>(Arrays.asList(
        new Song("a", "", "x", cover, 60, "p"), new Song("b", "", "y", "", 60, "p")));
    SearchSongAdapter adapter = new SearchSongAdapter(app, songs);
    // Row 0 has a cover, and its image view is kept so it can be reused.
    View row = adapter.getView(0, null, new FrameLayout(app));
    ImageView image = (ImageView) row.findViewById(R.id.song_image);
    waitFor("the cover", () -> image.getDrawable() != null);
    // Song "b" has an empty image. Binding it into the same view must clear row 0's cover instead
    // of leaving it there.
    adapter.getView(1, row, new FrameLayout(app));
    assertNull(image.getDrawable());
  }
}
