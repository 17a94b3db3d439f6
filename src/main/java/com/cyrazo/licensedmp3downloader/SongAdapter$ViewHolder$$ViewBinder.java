/*
 * Fills the four view fields of a SongAdapter.ViewHolder from a row view by id, and clears them
 * again on unbind.
 */
package com.cyrazo.licensedmp3downloader;

import android.view.View;

import butterknife.ButterKnife;

public class SongAdapter$ViewHolder$$ViewBinder<T extends SongAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws if an id is absent from the row, and castView casts to each
        // field's declared type. The row layout must therefore hold these ids with matching view
        // types.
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

    @Override
    public void unbind(T target) {
        target.artist = null;
        target.title = null;
        target.image = null;
        target.duration = null;
    }
}
