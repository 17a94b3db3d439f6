/*
 * Builds GET URLs for track listings from a base address (the tracks.api system property,
 * defaulting to the public Jamendo v3.0 API), sends them on the application's shared Volley
 * request queue, and passes the JSON response or the error message to the caller's Callback. Each
 * call picks a client id at random from the application's list, falling back to a fixed id. search
 * tags its request so that a new search cancels the one still pending.
 */
package com.cyrazo.licensedmp3downloader;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class Api {
  /**
   * Picks one client id at random from the application's list, or uses the placeholder when the
   * list is null or empty.
   */
  private static String getRandomClientId() {
    List<String> ids = MyApplication.getInstance().getClientIds();
    System.out.println("IDS_LIST::::"+ids);
    String s ;
    if(ids==null || ids.isEmpty()){
       s = "YOUR_JAMENDO_CLIENT_ID";
    }else {
      Random r = new Random();
      int Low = 0;
      int High = ids.size();
      // Result falls in 0..size-1: with three ids, nextInt(3) + 0 gives 0, 1 or 2, so get never
      // goes out of range.
      int Result = r.nextInt(High - Low) + Low;
      s = ids.get(Result);
    }
    return s;
  }
  public static void search(final String term, final Callback callback) {
    String clientId = getRandomClientId();
    // This also covers a null entry in the id list, because getRandomClientId returns list
    // elements without checking them.
    if(clientId==null){
      clientId = "YOUR_JAMENDO_CLIENT_ID";
    }
    String url =
        System.getProperty("tracks.api", "https://api.jamendo.com/v3.0") + "/tracks?client_id=" + clientId + "&limit=all&search=" + Uri.encode(term);

    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
      @Override public void onResponse(JSONObject response) {
        callback.success(response);
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        callback.failure(error.getMessage());
      }
    });
    // Cancelling before adding means only the newest search gets a callback, since cancelled
    // requests call neither listener.
    MyApplication.getInstance().getRequestQueue().cancelAll("SEARCH");
    request.setTag("SEARCH");
    MyApplication.getInstance().getRequestQueue().add(request);
  }

  public static void getSongs(final Callback callback){
    String clientId = getRandomClientId();
    if(clientId==null){
      clientId = "YOUR_JAMENDO_CLIENT_ID";
    }
    String url =
        System.getProperty("tracks.api", "https://api.jamendo.com/v3.0") + "/tracks?client_id=" + clientId + "&limit=all";
    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
      @Override public void onResponse(JSONObject response) {
        callback.success(response);
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        callback.failure(error.getMessage());
      }
    });
    // This request has no tag, so cancelAll("SEARCH") in search never cancels it.
    MyApplication.getInstance().getRequestQueue().add(request);
  }

  public interface Callback {
    void success(JSONObject jsonObject);

    void failure(String errorMessage);
  }
}
