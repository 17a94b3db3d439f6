/*
 * Finds the launcher activity through the package manager instead of naming it, so the start
 * follows the manifest. It builds that activity with setup(), waits until it queues an intent, and
 * builds the activity that intent names. The output is only printed text: both class names, the
 * client ids the application holds by then, and a walk of the second screen's views.
 */
package com.cyrazo.licensedmp3downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: Robolectric plays the host. It launches the launcher activity as
 * Android would, follows the splash to the screen it opens and prints what that screen shows.
 * Run by the README's start command, against the servers from stubs/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

  @Test public void start() throws Exception {
    // setPackage limits the query to this app, and get(0) takes the first match it returns.
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
    Activity splash = Robolectric.buildActivity(
        Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
    System.out.println("Started " + info.activityInfo.name);
    // waitFor pumps the main looper until the splash has queued an intent. Peeking leaves that
    // intent queued for getNextStartedActivity below.
    waitFor("the splash to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);

    Intent next = shadowOf(splash).getNextStartedActivity();
    Activity screen = Robolectric.buildActivity(
        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    System.out.println("Splash opened " + screen.getClass().getName() + " (client ids from Parse: "
        + MyApplication.getInstance().getClientIds() + "), which shows:");
    print(screen.getWindow().getDecorView(), "  ");
  }

  /**
   * Walks the tree depth first, printing visible text boxes with their hint and other text views
   * whose text is not empty. The indent is passed on unchanged, so the output is flat.
   */
  private static void print(View view, String indent) {
    // Returning early here also skips every child, so nothing under a hidden view is printed.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // EditText is a TextView, so it has to be tested first, or its typed text would be printed
    // instead of its hint.
    if (view instanceof EditText) {
      System.out.println(indent + "text box, hint \"" + ((EditText) view).getHint() + "\"");
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent);
      }
    }
  }
}
