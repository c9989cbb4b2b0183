package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.Intent;
import android.widget.Toast;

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
        return new ResolverListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new InfoListener(this, item);
    }

    @Override
    Runnable newNoFileRunnable(AudioItem item) {
        return new NoFileRunnable(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new ErrorRunnable(this);
    }

    static final class ResolverListener implements TrackResolver.Listener {
        ResolverListener(Audioplayer_1594164545_3f47f5164a activity, AudioItem audioItem) {
            owner = activity;
            item = audioItem;
        }

        @Override
        public final void onResolved(ResolvedTrack result) {
            Audioplayer_1594164545_3f47f5164a.playTrack(owner, item, result);
        }

        @Override
        public final void onStatus(String message, int code) {
            // Only status codes -3 and -1 store the message in errorMessage. All other codes are
            // ignored.
            if(code == -3 || code == -1)
                owner.errorMessage = message;
        }

        final Audioplayer_1594164545_3f47f5164a owner;
        final AudioItem item;
    }

    /* Fills the track info dialog from the received metadata */
    static final class InfoListener implements TrackInfoListener {
        InfoListener(Audioplayer_1594164545_3f47f5164a activity, AudioItem audioItem) {
            owner = activity;
            item = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
            // Dialog 3 is removed first, so it is gone before dialog 2 is shown.
            owner.removeDialog(3);
            Audioplayer_1594164545_3f47f5164a.removeTrackInfoDialog(owner);
            owner.infoLocation = item.location;
            // A null info clears title, artist and album, so values from an earlier track do not stay
            // in the dialog.
            if(info != null) {
                owner.infoTitle = info.title;
                owner.infoArtist = info.artist;
                owner.infoAlbum = info.album;
            } else {
                owner.infoTitle = "";
                owner.infoArtist = "";
                owner.infoAlbum = "";
            }
            owner.infoComment = "";
            owner.infoName = item.name;
            Audioplayer_1594164545_3f47f5164a.composeTrackInfo(owner);
            owner.trackInfoReady = true;
            Audioplayer_1594164545_3f47f5164a.forgetTrackInfoTask(owner);
            owner.showDialog(2);
        }

        final Audioplayer_1594164545_3f47f5164a owner;
        final AudioItem item;
    }

    /**
     * Fills the same dialog fields as the track info listener, with title, artist, album and comment
     * left empty and only the item's location and name set.
     */
    static final class NoFileRunnable implements Runnable {
        NoFileRunnable(Audioplayer_1594164545_3f47f5164a activity, AudioItem audioItem) {
            owner = activity;
            item = audioItem;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            Audioplayer_1594164545_3f47f5164a.removeTrackInfoDialog(owner);
            Audioplayer_1594164545_3f47f5164a.forgetTrackInfoTask(owner);
            owner.infoLocation = item.location;
            owner.infoTitle = "";
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoComment = "";
            owner.infoName = item.name;
            Audioplayer_1594164545_3f47f5164a.composeTrackInfo(owner);
            owner.trackInfoReady = true;
            owner.showDialog(2);
        }

        final Audioplayer_1594164545_3f47f5164a owner;
        final AudioItem item;
    }

    static final class ErrorRunnable implements Runnable {
        ErrorRunnable(Audioplayer_1594164545_3f47f5164a activity) {
            owner = activity;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final Audioplayer_1594164545_3f47f5164a owner;
    }
}
