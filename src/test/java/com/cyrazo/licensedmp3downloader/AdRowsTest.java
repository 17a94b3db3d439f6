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

  @Test public void theFirstRowAsksForItsAdLikeEveryThirdRow() {
    Application app = RuntimeEnvironment.getApplication();
    app.setTheme(R.style.AppTheme);
    ArrayList<Song> songs = new ArrayList<>();
    for (int i = 0; i < 4; i++) {
      songs.add(new Song("t" + i, "", "a", "", 60, "p"));
    }
    for (BaseAdapter adapter : Arrays.asList(new SongAdapter(app, songs), new SearchSongAdapter(app, songs))) {
      FrameLayout parent = new FrameLayout(app);
      View first = adapter.getView(0, null, parent);
      shadowOf(Looper.getMainLooper()).idle();
      View fourth = adapter.getView(3, null, parent);
      shadowOf(Looper.getMainLooper()).idle();
      // A loaded ad fills the row's ad views; the blank ad has no cover, so its button hides.
      assertEquals(View.GONE, first.findViewById(R.id.btnInstall).getVisibility());
      assertEquals(View.GONE, fourth.findViewById(R.id.btnInstall).getVisibility());
    }
  }
}
