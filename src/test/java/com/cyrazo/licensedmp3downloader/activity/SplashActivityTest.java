/*
 * Checks what a SplashActivity launch leaves behind under Robolectric: on a normal launch it opens
 * FirstActivity, fills the app's client id list, copies the remote "notific" reminder settings
 * into the splash's shared preferences and starts the CheckRecentRun service. The other tests
 * change one input each: the remote reminder flag, a Parse server that only returns errors, or no
 * active network. They check the fallback the splash takes in each case. Results arrive after
 * setup() returns, so each check first polls with waitFor.
 */
package com.cyrazo.licensedmp3downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cyrazo.licensedmp3downloader.AppTestBase;
import com.cyrazo.licensedmp3downloader.MyApplication;
import com.cyrazo.licensedmp3downloader.R;
import com.cyrazo.licensedmp3downloader.notific.CheckRecentRun;
import com.parse.Parse;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

  /**
   * Peeking first leaves the intent in place while polling; getNextStartedActivity then removes
   * and returns the intent that was waited for.
   */
  private static Intent waitForHome(SplashActivity splash) {
    waitFor("the home screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
    return shadowOf(splash).getNextStartedActivity();
  }

  @Test public void launchFetchesIdsStoresRemindersAndOpensHome() throws Exception {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    Intent home = waitForHome(splash);

    assertEquals(FirstActivity.class.getName(), home.getComponent().getClassName());
    // Compared as sets, so the order and any repeats in the app's list do not matter.
    assertEquals(new HashSet<>(knownIds()), new HashSet<>(MyApplication.getInstance().getClientIds()));

    JSONObject notific = new JSONObject(stubData("firebase.json")).getJSONObject("notific");
    SharedPreferences prefs = splash.getSharedPreferences(SplashActivity.PREFS, Context.MODE_PRIVATE);
    // The test waits only for lastRun, so the assertions below rely on the other reminder keys
    // being written by the time lastRun appears.
    waitFor("the reminder settings", () -> prefs.contains("lastRun"));
    assertEquals(notific.getString("title"), prefs.getString("title", null));
    assertEquals(notific.getString("content"), prefs.getString("content", null));
    assertEquals(notific.getString("ticker"), prefs.getString("ticker", null));
    assertEquals(notific.getInt("days"), prefs.getInt("days", 0));
    assertTrue(prefs.getBoolean("enabled", false));
    // Service starts are recorded on the application's shadow, not the activity's.
    Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(CheckRecentRun.class.getName(), service.getComponent().getClassName());
    // A remote "admob" node without its flags breaks nothing.
    dropAndRestoreAdmobFlags();
  }

  @Test public void remindersDisabledRemotelyAreDisabledHereAndEnabledAgainLater() throws Exception {
    // The finally block turns the remote flag back on even if an assertion fails, so later tests
    // start with reminders enabled.
    setRemote("notific/enable", false);
    SharedPreferences prefs;
    try {
      SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
      prefs = splash.getSharedPreferences(SplashActivity.PREFS, Context.MODE_PRIVATE);
      waitFor("the reminder settings", () -> prefs.contains("enabled"));

      assertFalse(prefs.getBoolean("enabled", true));
      // With reminders off, no CheckRecentRun start is queued.
      assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
      // As an earlier run with reminders enabled would have left it.
      prefs.edit().putLong("lastRun", 1L).commit();
    } finally {
      setRemote("notific/enable", true);
    }
    // A later run with reminders enabled again enables them here too.
    Robolectric.buildActivity(SplashActivity.class).setup();
    // The second launch writes to the same preferences file, so the test waits for the flag from
    // the first run to flip back to true.
    waitFor("the reminders enabled again", () -> prefs.getBoolean("enabled", false));
  }

  @Test public void failedIdQueryFallsBackToTheFixedIds() throws Exception {
    // Points Parse at an address that answers every request with an error.
    resetParse();
    Application app = RuntimeEnvironment.getApplication();
    Parse.initialize(new Parse.Configuration.Builder(app)
        .applicationId(app.getString(R.string.parse_application_id))
        .server(System.getProperty("tracks.api") + "/none/")
        .build());
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Only the home screen is awaited; by then the fallback ids must already be set.
    waitForHome(splash);

    // List equality, so the fallback ids must come in this order.
    assertEquals(Arrays.asList("CLIENT_ID_1", "CLIENT_ID_2", "CLIENT_ID_3"),
        MyApplication.getInstance().getClientIds());
  }

  @Test public void offlineShowsTheDialogWhoseOkClosesTheSplash() {
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network is what the splash sees as no connection.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
    SplashActivity splash = controller.setup().get();
    waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);

    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("No Internet Connection available.",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor("the splash to close", splash::isFinishing);
    assertEquals(null, shadowOf(splash).peekNextStartedActivity());
  }
}
