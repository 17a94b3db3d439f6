package com.cyrazo.licensedmp3downloader;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;

import java.util.List;

/**
 * Holds what the screens share: the tracks API client ids that the splash fetches, and one Volley
 * request queue. Initialises Parse when the app starts.
 */
public class MyApplication extends Application {
  private static MyApplication instance;
  private List<String> clientIds;
  private RequestQueue requestQueue;

  public static MyApplication getInstance() {
    return instance;
  }

  @Override public void onCreate() {
    super.onCreate();
    instance = this;
    // The server address is a setting, so that runs and tests can point it at this machine.
    Parse.initialize(new Parse.Configuration.Builder(this)
        .applicationId(getString(R.string.parse_application_id))
        .clientKey(getString(R.string.parse_client_key))
        .server(System.getProperty("parse.server", getString(R.string.parse_server)))
        .build());
  }

  /** Null until the splash has set it. */
  public List<String> getClientIds() {
    return clientIds;
  }

  public void setClientIds(List<String> clientIds) {
    this.clientIds = clientIds;
  }

  public RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(this);
    }
    return requestQueue;
  }
}
