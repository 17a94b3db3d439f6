/*
 * Binds a search result row's ViewHolder. bind finds the artist, title, image and duration views
 * by id in the row, casts each one to its field's type and assigns it, and fails if any id is
 * missing from the layout. unbind clears the four fields. The ViewHolder constructor triggers bind
 * through ButterKnife.bind(this, view).
 */
package com.cyrazo.licensedmp3downloader;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cyrazo.licensedmp3downloader.widget.CGTextView;

public class SearchSongAdapter$ViewHolder$$ViewBinder<T extends SearchSongAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.song_artist, "field 'artist'");
    target.artist = finder.castView(view, R.id.song_artist, "field 'artist'");
    view = finder.findRequiredView(source, R.id.song_title, "field 'title'");
    target.title = finder.castView(view, R.id.song_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.song_image, "field 'image'");
    target.image = finder.castView(view, R.id.song_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.song_duration, "field 'duration'");
    target.duration = finder.castView(view, R.id.song_duration, "field 'duration'");
  }

  @Override public void unbind(T target) {
    target.artist = null;
    target.title = null;
    target.image = null;
    target.duration = null;
  }
}
