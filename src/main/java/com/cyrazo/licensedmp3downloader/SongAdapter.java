/*
 * Supplies ListView rows for a list of songs, filling each recycled row with the artist, title and
 * formatted duration, plus a cover image loaded by Picasso when an image URL is present. Rows at
 * positions 0, 3, 6 and so on also carry a native ad. Each such position gets its own
 * NativeAdsManager that requests one ad, and loaded ads are cached in adMap by position so that
 * rebinding reuses them. Because row views are recycled, the ViewHolder records which position a
 * view currently shows, and load callbacks draw into the view only if that still matches.
 */
package com.cyrazo.licensedmp3downloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.cyrazo.licensedmp3downloader.widget.CGTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SongAdapter extends BaseAdapter {
    Context context;
    ArrayList<Song> songs;
    /**
     * Loaded ads keyed by list position. Entries are only ever added, so an ad position keeps the
     * first ad it received.
     */
    private Map<Integer, NativeAd> adMap;
    NativeAd nativeAdMain;
    /**
     * The last ad position that was either shown from the cache or had a request started; -1 means
     * none yet.
     */
    private int lastShow = -1;
    private NativeAdsManager listNativeAdsManager;


    private Ad lastAd = null;
    public SongAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
        adMap = new HashMap<Integer, NativeAd>();
    }

    /**
     * Fills a row's ad views with the ad's texts and icon. The ad frame and its button are shown
     * only when the ad has a cover image. The frame is registered with the ad SDK so it handles
     * clicks and impressions on it.
     */
    private void showAd(View v, NativeAd nativeAd) {
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ad_container);
        ImageView nativeAdIcon = (ImageView) v.findViewById(R.id.icon);
        TextView nativeAdTitle = (TextView) v.findViewById(R.id.title);
        TextView nativeAdBody = (TextView) v.findViewById(R.id.subtitle);
        Button nativeAdCallToAction = (Button) v.findViewById(R.id.btnInstall);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        if (nativeAd != null && nativeAd.getAdCoverImage() != null) {
            v.findViewById(R.id.flAdMain).setVisibility(View.VISIBLE);
            nativeAdCallToAction.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.flAdMain).setVisibility(View.GONE);
            nativeAdCallToAction.setVisibility(View.GONE);
        }
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
        nativeAd.registerViewForInteraction(v.findViewById(R.id.flAdMain));

    }


    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Song getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row view is inflated and bound by ButterKnife; a recycled one brings its holder
        // along in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.li_song, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Song song = getItem(position);
        viewHolder.artist.setText(song.getArtist());
        viewHolder.title.setText(song.getTitle());
        viewHolder.duration.setText(song.getFormattedDuration());

        // Songs built from local files have an empty image string, so no Picasso load is made for
        // them.
        if (!song.getImage().isEmpty()) {
            Picasso.with(context).load(song.getImage()).into(viewHolder.image);
        }
        // Updated on every bind so that an ad callback started for an earlier position can tell
        // the view now shows a different row.
        viewHolder.position = position;
        convertView.setTag(viewHolder);

        final View finalConvertView = convertView;
        boolean showAd = true;

        if(showAd) {
            // every third row carries a native ad slot
            if(position % 3 == 0) {
                // A cached ad for this position is shown at once and sets lastShow, which
                // suppresses a new request below.
                if (!adMap.isEmpty()) {
                    if(adMap.containsKey(position)) {
                        lastShow=position;
                        nativeAdMain = adMap.get(position);
                        showAd(convertView, nativeAdMain);
                    }
                }
                // A request starts unless this position is cached or was the last ad position
                // handled. Scrolling away and back before a load finishes can therefore start a
                // second request for the same position.
                if(lastShow!=position) {
                    listNativeAdsManager = new NativeAdsManager(context, "YOUR_PLACEMENT_ID" , 1);
                    // Each listener takes its ad from its own manager, as a later row replaces the
                    // field.
                    final NativeAdsManager adsManager = listNativeAdsManager;
                    listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
                        @Override
                        public void onAdsLoaded() {
                            for (int i = 0; i < 1; i++) {
                                nativeAdMain = adsManager.nextNativeAd();
                                if (nativeAdMain != null) {
                                    // Cached so later bindings of this position find it in adMap;
                                    // shown only if the row view still shows this position.
                                    adMap.put(position, nativeAdMain);
                                    if (((ViewHolder) finalConvertView.getTag()).position == position) {
                                        showAd(finalConvertView, nativeAdMain);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAdError(AdError adError) {
                            // On failure the ad slot is hidden, so the row shows only the song,
                            // if the row view still shows this position.
                            if (((ViewHolder) finalConvertView.getTag()).position == position) {
                                finalConvertView.findViewById(R.id.flAdMain).setVisibility(View.GONE);
                            }

                        }
                    });
                    // Loading is asynchronous; lastShow is set right away so an immediate rebind
                    // of this position does not request again.
                    listNativeAdsManager.loadAds();
                    lastShow = position;
                }

            } else {
                // Rows that are not ad positions hide the ad frame, which a recycled view may
                // still show from an earlier ad row.
                convertView.findViewById(R.id.flAdMain).setVisibility(View.GONE);
            }
        }
        else {
            convertView.findViewById(R.id.flAdMain).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds a row's views, filled by the generated binder when ButterKnife.bind runs in the
     * constructor, and stored in the row's tag.
     */
    static class ViewHolder {
        @Bind(R.id.song_artist)
        CGTextView artist;
        @Bind(R.id.song_title)
        CGTextView title;
        @Bind(R.id.song_image)
        ImageView image;
        @Bind(R.id.song_duration)
        CGTextView duration;
        /** The position the row view shows now. */
        int position;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
