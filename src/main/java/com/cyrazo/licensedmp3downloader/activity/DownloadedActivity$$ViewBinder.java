/*
 * Assigns the activity's progress bar, song list, banner wrapper and toolbar from its views by id,
 * and sets them back to null on unbind.
 */
package com.cyrazo.licensedmp3downloader.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.cyrazo.licensedmp3downloader.R;

public class DownloadedActivity$$ViewBinder<T extends DownloadedActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup throws if its id is absent, and castView casts to the field's type. The
        // activity's layout must therefore hold all four views with matching types.
        View view;
        view = finder.findRequiredView(source, R.id.downloaded_loading, "field 'loading'");
        target.loading = finder.castView(view, R.id.downloaded_loading, "field 'loading'");
        view = finder.findRequiredView(source, R.id.downloaded_songlist, "field 'songListView'");
        target.songListView = finder.castView(view, R.id.downloaded_songlist, "field 'songListView'");
        view = finder.findRequiredView(source, R.id.adViewWrapper, "field 'adViewWrapper'");
        target.adViewWrapper = finder.castView(view, R.id.adViewWrapper, "field 'adViewWrapper'");
        view = finder.findRequiredView(source, R.id.downloaded_toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.downloaded_toolbar, "field 'toolbar'");
    }

    @Override
    public void unbind(T target) {
        target.loading = null;
        target.songListView = null;
        target.adViewWrapper = null;
        target.toolbar = null;
    }
}
