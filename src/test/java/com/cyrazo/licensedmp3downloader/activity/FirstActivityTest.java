/*
 * Checks the home screen's two buttons through the intents they start, read back from the
 * activity's shadow in the order they were started. It also checks that a blank search starts
 * nothing.
 */
package com.cyrazo.licensedmp3downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cyrazo.licensedmp3downloader.AppTestBase;
import com.cyrazo.licensedmp3downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest extends AppTestBase {

  @Test public void searchOpensTheResultsAndDownloadsOpensTheList() {
    FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
    ((EditText) home.findViewById(R.id.first_search_text)).setText("harbour");
    home.findViewById(R.id.first_search).performClick();
    Intent results = shadowOf(home).getNextStartedActivity();
    assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
    // The typed term reaches the results screen unchanged, under that screen's key.
    assertEquals("harbour", results.getStringExtra(SearchResultsActivity.KEY_QUERY));

    home.findViewById(R.id.first_downloaded).performClick();
    // getNextStartedActivity removes each intent it returns, so this call sees the second intent,
    // the one for the downloaded list.
    assertEquals(DownloadedActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void anEmptySearchOpensNothing() {
    FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
    ((EditText) home.findViewById(R.id.first_search_text)).setText("  ");
    home.findViewById(R.id.first_search).performClick();
    // Null means that no intent was started.
    assertNull(shadowOf(home).getNextStartedActivity());
  }
}
