/*
 * Connects PlayerActivity's fields to its layout. bind looks up each view by id in source, casts
 * it to the field's type and assigns it, and sends clicks on the download button to
 * downloadClicked. unbind nulls the same eight fields so the activity no longer holds its views.
 * bind must run after the layout is set, because every lookup is required.
 */
package com.cyrazo.licensedmp3downloader;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyrazo.licensedmp3downloader.widget.CGButton;
import com.cyrazo.licensedmp3downloader.widget.CGTextView;

public class PlayerActivity$$ViewBinder<T extends PlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not in the layout.
    // rootView takes a plain View, so no cast follows.
    view = finder.findRequiredView(source, R.id.player_root, "field 'rootView'");
    target.rootView = view;
    view = finder.findRequiredView(source, R.id.player_image, "field 'image'");
    target.image = finder.castView(view, R.id.player_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.player_artist, "field 'artist'");
    target.artist = finder.castView(view, R.id.player_artist, "field 'artist'");
    view = finder.findRequiredView(source, R.id.player_album, "field 'album'");
    target.album = finder.castView(view, R.id.player_album, "field 'album'");
    view = finder.findRequiredView(source, R.id.player_title, "field 'title'");
    target.title = finder.castView(view, R.id.player_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.player_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.player_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.player_download, "field 'download' and method 'downloadClicked'");
    target.download = finder.castView(view, R.id.player_download, "field 'download'");
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap calls downloadClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.downloadClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.adViewWrapper, "field 'adViewWrapper'");
    target.adViewWrapper = finder.castView(view, R.id.adViewWrapper, "field 'adViewWrapper'");
  }

  @Override public void unbind(T target) {
    target.rootView = null;
    target.image = null;
    target.artist = null;
    target.album = null;
    target.title = null;
    target.toolbar = null;
    target.download = null;
    target.adViewWrapper = null;
  }
}
