package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.Intent;
import android.widget.Toast;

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

    /**
     * Receives the result of resolving one AudioItem and hands it to the owner.
     */
    static final class ResolverListener implements TrackResolver.Listener
    {
		final Audioplayer_1594165049_b30bff8005 owner;
		final AudioItem item;

		ResolverListener(Audioplayer_1594165049_b30bff8005 owner, AudioItem audioItem)
		{
			this.owner = owner;
			item = audioItem;
		}

		@Override
		public final void onResolved(ResolvedTrack resolvedItem)
		{
			Audioplayer_1594165049_b30bff8005.playTrack(owner, item, resolvedItem);
		}

		@Override
		public final void onStatus(String message, int code)
		{
			// Only codes -3 and -1 store the message on the owner. All other failure codes are
			// ignored.
			if ((code == -3) || (code == -1)) {
				owner.errorMessage = message;
			}
		}
    }

    /**
     * Fills the owner's track-info fields for one item and then shows dialog 2.
     */
    static final class InfoListener implements TrackInfoListener
    {
		final Audioplayer_1594165049_b30bff8005 owner;
		final AudioItem item;

		InfoListener(Audioplayer_1594165049_b30bff8005 owner, AudioItem audioItem)
		{
			this.owner = owner;
			item = audioItem;
		}

		@Override
		public final void onTrackInfo(TrackInfo info)
		{
			owner.removeDialog(3);
			Audioplayer_1594165049_b30bff8005.removeTrackInfoDialog(owner);
			owner.infoTitle = item.title;
			// Missing info becomes empty strings, so no value from an earlier track is left in the
			// fields.
			if (info != null)
			{
				owner.infoArtist = info.artist;
				owner.infoAlbum = info.album;
				owner.infoYear = info.year;
			}
			else
			{
				owner.infoArtist = "";
				owner.infoAlbum = "";
				owner.infoYear = "";
			}
			// The comment field is always cleared, whether or not info was loaded.
			owner.infoComment = "";
			owner.infoLocation = item.location;
			Audioplayer_1594165049_b30bff8005.composeTrackInfo(owner);
			// The request flag is set before showDialog(2) is called.
			owner.trackInfoReady = true;
			Audioplayer_1594165049_b30bff8005.forgetTrackInfoTask(owner);
			owner.showDialog(2);
		}
    }

    /**
     * Shows the info dialog with only the title and location filled in.
     */
    static final class NoFileRunnable implements Runnable
    {
		final Audioplayer_1594165049_b30bff8005 owner;
		final AudioItem item;

		NoFileRunnable(Audioplayer_1594165049_b30bff8005 owner, AudioItem audioItem)
		{
			this.owner = owner;
			item = audioItem;
		}

		@Override
		public final void run()
		{
			owner.removeDialog(3);
			Audioplayer_1594165049_b30bff8005.removeTrackInfoDialog(owner);
			Audioplayer_1594165049_b30bff8005.forgetTrackInfoTask(owner);
			owner.infoTitle = item.title;
			// Every other field is blanked so no earlier track's values are left behind.
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
			owner.infoComment = "";
			owner.infoLocation = item.location;
			Audioplayer_1594165049_b30bff8005.composeTrackInfo(owner);
			owner.trackInfoReady = true;
			owner.showDialog(2);
		}
    }

    static final class ErrorRunnable implements Runnable
    {
		final Audioplayer_1594165049_b30bff8005 owner;

		ErrorRunnable(Audioplayer_1594165049_b30bff8005 owner)
		{
			this.owner = owner;
		}

		@Override
		public final void run()
		{
			owner.removeDialog(3);
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
    }
}
