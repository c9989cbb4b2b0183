package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1594165049_b30bff8005_PlaylistManager's playlist.
 */
public class Audioplayer_1594165049_b30bff8005 extends Audioplayer {

    public Audioplayer_1594165049_b30bff8005() {
        super(R.string.audioplayer_1594165049_b30bff8005_title,
                R.array.audioplayer_1594165049_b30bff8005_files,
                R.array.audioplayer_1594165049_b30bff8005_titles,
                R.array.audioplayer_1594165049_b30bff8005_descriptions,
                R.array.audioplayer_1594165049_b30bff8005_track_types);
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1594165049_b30bff8005_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1594165049_b30bff8005_PlaylistManager.getActionPrefix();
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594165049_b30bff8005_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594165049_b30bff8005_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackResolver.Listener newResolverListener(AudioItem item) {
        return new Audioplayer_1594165049_b30bff8005$16(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1594165049_b30bff8005$17(this, item);
    }

    @Override
    Runnable newNoFileRunnable(AudioItem item) {
        return new Audioplayer_1594165049_b30bff8005$18(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1594165049_b30bff8005$19(this);
    }
}
