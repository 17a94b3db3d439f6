package com.cyrazo.licensedmp3downloader;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cyrazo.licensedmp3downloader.widget.CGTextView;

/**
 * Fills ViewHolder fields from the row layout. findRequiredView fails, naming the field in its
 * message, if an id is absent from the layout.
 */
public class SongAdapter$ViewHolder$$ViewBinder<T extends com.cyrazo.licensedmp3downloader.SongAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.song_artist, "field 'artist'");
        target.artist = (CGTextView) finder.castView(view, R.id.song_artist, "field 'artist'");
        view = (View) finder.findRequiredView(source, R.id.song_title, "field 'title'");
        target.title = (CGTextView) finder.castView(view, R.id.song_title, "field 'title'");
        view = (View) finder.findRequiredView(source, R.id.song_image, "field 'image'");
        target.image = (ImageView) finder.castView(view, R.id.song_image, "field 'image'");
        view = (View) finder.findRequiredView(source, R.id.song_duration, "field 'duration'");
        target.duration = (CGTextView) finder.castView(view, R.id.song_duration, "field 'duration'");
    }

    @Override
    public void unbind(T target) {
        target.artist = null;
        target.title = null;
        target.image = null;
        target.duration = null;
    }
}
