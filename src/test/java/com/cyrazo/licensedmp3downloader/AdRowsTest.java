package com.cyrazo.licensedmp3downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRowsTest extends AppTestBase {

  @Test public void eachAdRowShowsItsOwnAdEvenWhenRowViewsAreReused() {
    Application app = RuntimeEnvironment.getApplication();
    app.setTheme(R.style.AppTheme);
    ArrayList<Song> songs = new ArrayList<>();
    for (int i = 0; i < 7; i++) {
      songs.add(new Song("t" + i, "", "a", "", 60, "p"));
    }
    for (BaseAdapter adapter : Arrays.asList(new SongAdapter(app, songs), new SearchSongAdapter(app, songs))) {
      FrameLayout parent = new FrameLayout(app);
      // The first row asks for its ad like every third row; two that ask before either answers each
      // get one. A loaded ad fills the row's ad views; the blank ad has no cover, so its button hides.
      View first = adapter.getView(0, null, parent);
      View fourth = adapter.getView(3, null, parent);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.GONE, first.findViewById(R.id.btnInstall).getVisibility());
      assertEquals(View.GONE, fourth.findViewById(R.id.btnInstall).getVisibility());
      // The view of row 6 is reused for row 5 before row 6's ad arrives, which then stays out of it.
      View reused = adapter.getView(6, null, parent);
      adapter.getView(5, reused, parent);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.VISIBLE, reused.findViewById(R.id.btnInstall).getVisibility());
      // Row 6 bound again shows the ad that arrived for it.
      assertEquals(View.GONE, adapter.getView(6, null, parent).findViewById(R.id.btnInstall).getVisibility());
    }
  }
}
