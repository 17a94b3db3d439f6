/*
 * Checks the tracks API wrapper against the stub servers. Each test puts client ids into the
 * application singleton and calls Api.getSongs or Api.search with a recording callback. It then
 * pumps the main looper until either success or failure has arrived. Expected counts come from the
 * stub data files, so the catalogue test follows whatever tracks.json holds.
 */
package com.cyrazo.licensedmp3downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest extends AppTestBase {

  /** Records what reaches the callback. */
  static class Result implements Api.Callback {
    /**
     * Stays null until success fires, and await treats a non-null value as the end of the wait.
     */
    JSONObject json;
    boolean failed;

    @Override public void success(JSONObject jsonObject) {
      json = jsonObject;
    }

    @Override public void failure(String errorMessage) {
      failed = true;
    }

    Result await() {
      // Returns on either outcome, so a failure ends the wait at once instead of running into the
      // 15-second limit of waitFor.
      waitFor("the tracks API", () -> json != null || failed);
      return this;
    }
  }

  @Test public void getSongsReturnsTheCatalogue() throws Exception {
    MyApplication.getInstance().setClientIds(knownIds());
    Result result = new Result();
    Api.getSongs(result);

    JSONArray expected = new JSONArray(stubData("tracks.json"));
    assertEquals(expected.length(), result.await().json.getJSONArray("results").length());
  }

  @Test public void searchReturnsOnlyMatchingTracks() throws Exception {
    MyApplication.getInstance().setClientIds(knownIds());
    Result result = new Result();
    Api.search("open fields", result);

    JSONArray results = result.await().json.getJSONArray("results");
    assertEquals(2, results.length());
    for (int i = 0; i < results.length(); i++) {
      assertEquals("Open Fields", results.getJSONObject(i).getString("album_name"));
    }
  }

  @Test public void unknownOrMissingIdsReachFailure() throws Exception {
    // Three cases are tried: an id the API does not know, an empty list, and no list at all, which
    // is the null the application holds before the splash sets it. Each one must end in failure().
    for (List<String> ids : Arrays.asList(Arrays.asList("unknown-id"), Collections.<String>emptyList(), null)) {
      MyApplication.getInstance().setClientIds(ids);
      Result result = new Result();
      Api.getSongs(result);
      assertTrue(String.valueOf(ids), result.await().failed);
    }
  }
}
