package com.cyrazo.licensedmp3downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.firebase.client.Firebase;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** For tests that run the app against the servers that stubs/start.sh starts. */
public abstract class AppTestBase {

  /** Parse keeps static state in the sandbox, and the next test's app initialises it again. */
  @After public void resetParse() throws Exception {
    Class<?> core = Class.forName("com.parse.ParseCorePlugins");
    Method getInstance = core.getMethod("getInstance");
    getInstance.setAccessible(true);
    Method coreReset = core.getDeclaredMethod("reset");
    coreReset.setAccessible(true);
    coreReset.invoke(getInstance.invoke(null));
    Method pluginsReset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
    pluginsReset.setAccessible(true);
    pluginsReset.invoke(null);
  }

  /**
   * Runs the main looper until the condition holds, as the servers' answers arrive there; the
   * looper's clock moves on with the time waited, so delayed messages run as they would.
   */
  public static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  public static String stubData(String name) throws Exception {
    return new String(Files.readAllBytes(Paths.get("stubs/data", name)), "UTF-8");
  }

  /** The client ids that stubs/start.sh seeds into Parse and that the tracks API knows. */
  public static List<String> knownIds() throws Exception {
    JSONArray ids = new JSONArray(stubData("client-ids.json"));
    List<String> list = new ArrayList<>();
    for (int i = 0; i < ids.length(); i++) {
      list.add(ids.getString(i));
    }
    return list;
  }

  /** Writes a value (null removes it) at a path of the remote database and waits until it is stored. */
  public static void setRemote(String path, Object value) {
    Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
    boolean[] written = {false};
    new Firebase(System.getProperty("firebase.url")).child(path).setValue(value, (error, ref) -> written[0] = true);
    waitFor("the remote value", () -> written[0]);
  }

  /** The remote "admob" node loses its flags, as a node without those keys would be, and gets them back. */
  public static void dropAndRestoreAdmobFlags() throws Exception {
    JSONObject admob = new JSONObject(stubData("firebase.json")).getJSONObject("admob");
    Map<String, Object> flags = new HashMap<>();
    for (Iterator<String> keys = admob.keys(); keys.hasNext(); ) {
      String key = keys.next();
      flags.put(key, admob.get(key));
    }
    try {
      setRemote("admob", null);
    } finally {
      setRemote("admob", flags);
    }
  }

  /** Once the screen is destroyed, a change of the remote flags no longer reaches its banner. */
  public static void assertFlagsUnheardOnceDestroyed(ActivityController<?> controller) throws Exception {
    View wrapper = controller.get().findViewById(R.id.adViewWrapper);
    controller.pause().stop().destroy();
    wrapper.setVisibility(View.GONE);
    dropAndRestoreAdmobFlags();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, wrapper.getVisibility());
  }
}
