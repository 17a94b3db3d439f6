package com.cyrazo.licensedmp3downloader;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays a list of songs, one at a time, through one MediaPlayer. PlayerActivity starts and binds
 * it, and stops it when it is destroyed.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener {
  private final IBinder musicBind = new MusicBinder();
  private MediaPlayer player;
  private ArrayList<Song> songs;
  private int songPosn;
  private OnSongReadyListener songReadyListener;

  /** Told when the current song is prepared and playing. */
  public interface OnSongReadyListener {
    void onSongReady();
  }

  public class MusicBinder extends Binder {
    public MusicService getService() {
      return MusicService.this;
    }
  }

  @Override public void onCreate() {
    super.onCreate();
    player = new MediaPlayer();
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    player.setOnPreparedListener(this);
  }

  @Override public IBinder onBind(Intent intent) {
    return musicBind;
  }

  @Override public void onDestroy() {
    player.release();
    super.onDestroy();
  }

  public void setList(ArrayList<Song> songs) {
    this.songs = songs;
  }

  public void setSongReadyListener(OnSongReadyListener songReadyListener) {
    this.songReadyListener = songReadyListener;
  }

  public void setSong(int songIndex) {
    songPosn = songIndex;
  }

  /** Prepares the current song from its path, a stream address or a downloaded file. */
  public void playSong() {
    player.reset();
    String path = songs.get(songPosn).getPath();
    try {
      player.setDataSource(path);
      player.prepareAsync();
    } catch (IOException e) {
      Log.e("MusicService", "Cannot play " + path, e);
    }
  }

  @Override public void onPrepared(MediaPlayer mp) {
    mp.start();
    if (songReadyListener != null) {
      songReadyListener.onSongReady();
    }
  }

  public void go() {
    player.start();
  }

  public void pausePlayer() {
    player.pause();
  }

  public int getDur() {
    return player.getDuration();
  }

  public int getPosn() {
    return player.getCurrentPosition();
  }

  public boolean isPng() {
    return player.isPlaying();
  }

  public void seek(int posn) {
    player.seekTo(posn);
  }

  /** Moves one song on, from the last back to the first, and plays it. */
  public void playNext() {
    songPosn = (songPosn + 1) % songs.size();
    playSong();
  }

  /** Moves one song back, from the first to the last, and plays it. */
  public void playPrev() {
    songPosn = (songPosn - 1 + songs.size()) % songs.size();
    playSong();
  }
}
