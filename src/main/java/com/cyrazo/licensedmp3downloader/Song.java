/*
 * Holds one track's metadata and a file or download path, built either directly or from a JSON
 * object. The display duration is formatted once in the constructor and cached. Being Serializable
 * lets lists of songs travel in intent extras.
 */
package com.cyrazo.licensedmp3downloader;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Song implements Serializable {
    String title;
    String album;
    String artist;
    long duration;
    String path;
    String image;

    public Song(String title, String album, String artist, String image, long duration, String path) {
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.duration = duration;
        this.path = path;
        this.image = image;
        formattedDuration = formatDuration();
    }

    /**
     * Maps the keys name, album_name, artist_name, image, duration and audiodownload (the last
     * becomes the path). If a key is missing or has the wrong type, a getter throws, the trace is
     * printed and null is returned, so callers must check for null.
     */
    public static Song fromJson(JSONObject object) {
        Song retval = null;
        try {
            retval = new Song(object.getString("name"),
                    object.getString("album_name"),
                    object.getString("artist_name"),
                    object.getString("image"),
                    object.getLong("duration"),
                    object.getString("audiodownload"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retval;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Builds mm:ss, adding an hour part only when there is one. For example, 3725 gives min 62,
     * seconds 5 and hour 1, so "01:", then 62 % 60 = 2 as "02", then ":05", giving "01:02:05".
     * Likewise 65 gives "01:05" and 0 gives "00:00".
     */
    private String formatDuration() { //Durations are in seconds.
        String retval = "";
        long min = duration / 60;
        long seconds = duration % 60;
        long hour = min / 60;
        if (hour > 0) {
            retval = retval + "0" + hour + ":";
        }

        min = min % 60;
        if (min > 9) { retval = retval + min; } else { retval = retval + "0" + min; }
        if (seconds > 9) { retval = retval + ":" + seconds; } else { retval = retval + ":" + "0" + seconds; }

        return retval;
    }

    /**
     * This initializer runs before the constructor body, so the constructor's assignment replaces
     * this empty string.
     */
    String formattedDuration = "";

    public String getFormattedDuration() {
        return formattedDuration;
    }
}
