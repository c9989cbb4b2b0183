package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.Intent;

/**
 * The player screen of Audioplayer_1594164545_3f47f5164a_PlaylistManager's playlist.
 */
public class Audioplayer_1594164545_3f47f5164a extends Audioplayer {

    public Audioplayer_1594164545_3f47f5164a() {
        super(R.string.audioplayer_1594164545_3f47f5164a_title,
                R.array.audioplayer_1594164545_3f47f5164a_files,
                R.array.audioplayer_1594164545_3f47f5164a_titles,
                R.array.audioplayer_1594164545_3f47f5164a_descriptions,
                R.array.audioplayer_1594164545_3f47f5164a_track_types);
    }

    @Override
    Intent createLoadIntent(String fileName) {
        return Audioplayer_1594164545_3f47f5164a_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1594164545_3f47f5164a_PlaylistManager.getActionPrefix();
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1594164545_3f47f5164a_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594164545_3f47f5164a_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    TrackResolver.Listener newResolverListener(AudioItem item) {
        return new Audioplayer_1594164545_3f47f5164a$16(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1594164545_3f47f5164a$17(this, item);
    }

    @Override
    Runnable newNoFileRunnable(AudioItem item) {
        return new Audioplayer_1594164545_3f47f5164a$18(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1594164545_3f47f5164a$19(this);
    }
}
