/*
 * Inflates the act_first and li_song layouts under AppTheme and checks the custom typeface.
 * Widgets that set the typeface attribute must all share one Typeface object from
 * CGCustomTypeface. A CGButton without the attribute must keep a plain Button's typeface.
 */
package com.cyrazo.licensedmp3downloader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrazo.licensedmp3downloader.AppTestBase;
import com.cyrazo.licensedmp3downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CGWidgetsTest extends AppTestBase {

  @Test public void typefaceAttributeLoadsTheAssetFontOnceOthersStayPlain() {
    Application app = RuntimeEnvironment.getApplication();
    // The theme is set before inflating so that the themed attributes in the layouts resolve.
    app.setTheme(R.style.AppTheme);
    View first = LayoutInflater.from(app).inflate(R.layout.act_first, null);
    View row = LayoutInflater.from(app).inflate(R.layout.li_song, null);

    TextView search = (CGButton) first.findViewById(R.id.first_search);
    TextView box = (CGEditText) first.findViewById(R.id.first_search_text);
    TextView title = (CGTextView) row.findViewById(R.id.song_title);
    // One typeface, loaded from assets/fonts/DejaVuSans.ttf and then taken from the cache.
    assertSame(CGCustomTypeface.getTypeface(app, "DejaVuSans"), title.getTypeface());
    // assertSame checks that it is the same object, not just an equal one, so each widget got the
    // cached instance.
    assertSame(title.getTypeface(), search.getTypeface());
    assertSame(title.getTypeface(), box.getTypeface());

    // Without the attribute the widget keeps the typeface of a plain Button.
    TextView plain = new Button(app);
    assertEquals(plain.getTypeface(), ((CGButton) first.findViewById(R.id.first_downloaded)).getTypeface());
    assertNotEquals(plain.getTypeface(), title.getTypeface());
  }
}
