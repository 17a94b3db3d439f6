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

/**
 * Lists songs, and rows at positions divisible by 3 may show a native ad in the row's flAdMain
 * area.
 */
public class SearchSongAdapter extends BaseAdapter {
    Context context;
    ArrayList<Song> songs;
    private NativeAdsManager listNativeAdsManager;
    NativeAd nativeAdMain;
    private int lastShow=-1;
    private Ad lastAd = null;
    /**
     * Loaded ads are kept by row position, so returning to a row finds its ad instead of loading
     * again.
     */
    private Map<Integer,NativeAd> adMap;
    // Constructor
    public SearchSongAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
        adMap = new HashMap<>();
    }

    /**
     * Fills the row's ad views from nativeAd. The ad area and its button are visible only when a
     * cover image exists.
     */
    private void showAd(View v,NativeAd nativeAd){
        LinearLayout adContainer = (LinearLayout) v.findViewById(R.id.ad_container);

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) v.findViewById(R.id.icon);
        TextView nativeAdTitle = (TextView) v.findViewById(R.id.title);
        TextView nativeAdBody = (TextView) v.findViewById(R.id.subtitle);
        Button nativeAdCallToAction = (Button) v.findViewById(R.id.btnInstall);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Show the ad only when it has a cover image.
        if(nativeAd == null || nativeAd.getAdCoverImage() == null){
            v.findViewById(R.id.flAdMain).setVisibility(View.GONE);
            nativeAdCallToAction.setVisibility(View.GONE);
        }else{
            v.findViewById(R.id.flAdMain).setVisibility(View.VISIBLE);
            nativeAdCallToAction.setVisibility(View.VISIBLE);
        }
        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Makes the flAdMain area respond to clicks for this ad.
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
        // The id is the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuse an old view if we can, otherwise create a new one.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.li_song, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            // Recycled rows carry their holder in the tag set below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Song song = getItem(position);

        viewHolder.artist.setText(song.getArtist());
        viewHolder.title.setText(song.getTitle());
        viewHolder.duration.setText(song.getFormattedDuration());
        if(!song.getImage().isEmpty()){
            Picasso.with(context).load(song.getImage()).into(viewHolder.image);
        }else{
            // A reused row view may still show, or be loading, another song's cover.
            Picasso.with(context).cancelRequest(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }
        viewHolder.position = position;
        convertView.setTag(viewHolder);

        // show ad or not
        boolean showAd = true;
        if(showAd){
            // Ad rows are 0, 3, 6 and so on.
            if(position%3==0){
                // A cached ad marks this position as handled, so no new load starts.
                if(!adMap.isEmpty() && adMap.containsKey(position)){
                    lastShow = position;
                    nativeAdMain = adMap.get(position);
                    showAd(convertView,nativeAdMain);
                }
                // Repeated getView calls for the same position start no second load.
                if(lastShow!=position){
                    listNativeAdsManager = new NativeAdsManager(context, "YOUR_PLACEMENT_ID", 1);
                    // Each listener takes its ad from its own manager, as a later row replaces the
                    // field.
                    final NativeAdsManager adsManager = listNativeAdsManager;
                    final View finalConvertView = convertView;
                    listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
                        @Override
                        public void onAdsLoaded() {
                            // Runs once, matching the single ad requested from the manager.
                            for (int j = 0; j < 1; j++) {
                                nativeAdMain = adsManager.nextNativeAd();
                                if (nativeAdMain != null) {
                                    adMap.put(position,nativeAdMain);
                                    // The row view may show another position by now; then the ad
                                    // waits in adMap for this row to be bound again.
                                    if (((ViewHolder) finalConvertView.getTag()).position == position) {
                                        showAd(finalConvertView,nativeAdMain);
                                    }
                                }
                            }
                        }
                        @Override
                        public void onAdError(AdError adError) {
                            // when we dont have the ad ignored that view, while it still shows
                            // this position
                            if (((ViewHolder) finalConvertView.getTag()).position == position) {
                                finalConvertView.findViewById(R.id.flAdMain).setVisibility(View.GONE);
                            }

                        }
                    });


                    listNativeAdsManager.loadAds();
                    // Set immediately, before the load completes, so the next call for this row
                    // does not start another request.
                    lastShow = position;
                }

            }else {
                // no ads add
                convertView.findViewById(R.id.flAdMain).setVisibility(View.GONE);

            }
        }else {
            convertView.findViewById(R.id.flAdMain).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Looks up a row's views once when the row is inflated, then reuses them through the tag.
     */
    static class ViewHolder {
        @Bind(R.id.song_artist) CGTextView artist;
        @Bind(R.id.song_title) CGTextView title;
        @Bind(R.id.song_image) ImageView image;
        @Bind(R.id.song_duration) CGTextView duration;
        /** The position the row view shows now. */
        int position;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
