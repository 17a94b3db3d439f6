/*
 * Checks how Song reads a tracks API object and how it formats a duration given in seconds.
 */
package com.cyrazo.licensedmp3downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongTest extends AppTestBase {

  @Test public void fromJsonReadsATrackAndFormatsItsDuration() throws Exception {
    Song song = Song.fromJson(new JSONObject("{\"name\":\"N\",\"album_name\":\"Al\",\"artist_name\":\"Ar\","
        + "\"image\":\"http://img\",\"duration\":125,\"audiodownload\":\"http://audio\"}"));
    assertEquals("N", song.getTitle());
    assertEquals("Al", song.getAlbum());
    assertEquals("Ar", song.getArtist());
    assertEquals("http://audio", song.getPath());
    // 125 seconds is 2 minutes and 5 seconds, each padded to two digits.
    assertEquals("02:05", song.getFormattedDuration());
  }

  @Test public void fromJsonGivesNullWhenAKeyIsMissing() throws Exception {
    // A track with only a name gives null instead of throwing.
    assertNull(Song.fromJson(new JSONObject("{\"name\":\"N\"}")));
  }

  @Test public void anHourOrMoreTakesTheMinutesWithinTheHour() {
    // 3725 seconds is 1 hour, 2 minutes and 5 seconds. The hour field is added once a duration
    // reaches an hour, and the minutes are only those left within that hour.
    assertEquals("01:02:05", new Song("t", "", "a", "", 3725, "p").getFormattedDuration());
  }
}
