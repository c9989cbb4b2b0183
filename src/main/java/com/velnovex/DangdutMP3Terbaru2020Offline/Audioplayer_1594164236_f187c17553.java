package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1594164236_f187c17553_PlaylistManager's playlist.
 */
public class Audioplayer_1594164236_f187c17553 extends Audioplayer {

    public Audioplayer_1594164236_f187c17553() {
        super(R.string.audioplayer_1594164236_f187c17553_title,
                R.array.audioplayer_1594164236_f187c17553_files,
                R.array.audioplayer_1594164236_f187c17553_titles,
                R.array.audioplayer_1594164236_f187c17553_descriptions,
                R.array.audioplayer_1594164236_f187c17553_track_types);
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1594164236_f187c17553_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1594164236_f187c17553_PlaylistManager.getPrefix();
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594164236_f187c17553_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594164236_f187c17553_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackResolver.Listener newResolverListener(AudioItem item) {
        return new Audioplayer_1594164236_f187c17553$16(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1594164236_f187c17553$17(this, item);
    }

    @Override
    Runnable newNoFileRunnable(AudioItem item) {
        return new Audioplayer_1594164236_f187c17553$18(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1594164236_f187c17553$19(this);
    }
}
