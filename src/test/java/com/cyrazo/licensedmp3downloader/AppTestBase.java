package com.cyrazo.licensedmp3downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;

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
}
