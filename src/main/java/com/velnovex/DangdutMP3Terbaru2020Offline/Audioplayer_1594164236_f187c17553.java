/*
 * Connects the shared player screen to Audioplayer_1594164236_f187c17553_PlaylistManager and to
 * this screen's string and array resources. Each hook forwards to the manager's static members, so
 * the playlist is read and set through the manager. The nested classes are the callbacks the base
 * creates for each tap or long press. The resolver listener plays a resolved track or stores an
 * error message. The info listener, no-file runnable and error runnable close progress dialog 3,
 * then either fill the info fields and show dialog 2 or show a toast.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.Intent;
import android.widget.Toast;

/**
 * The player screen of Audioplayer_1594164236_f187c17553_PlaylistManager's playlist.
 */
public class Audioplayer_1594164236_f187c17553 extends Audioplayer {

    public Audioplayer_1594164236_f187c17553() {
        // The arrays must be in the order files, titles, descriptions, track types, matching
        // indexes 0 to 3 that the base reads for the expand request.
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
     * Forwards resolver results for the item captured when the lookup started.
     */
    static final class ResolverListener
      implements TrackResolver.Listener
    {
      final Audioplayer_1594164236_f187c17553 owner;
      final AudioItem item;

      ResolverListener(Audioplayer_1594164236_f187c17553 owner, AudioItem item)
      {
        this.owner = owner;
        this.item = item;
      }

      @Override
      public final void onResolved(ResolvedTrack track)
      {
        // Starts AudioService with the resolved file and this item's title.
        Audioplayer_1594164236_f187c17553.playTrack(owner, item, track);
      }

      @Override
      public final void onStatus(String message, int code)
      {
        // Only codes -3 and -1 store the message on the player; other status codes are ignored.
        if ((code == -3) || (code == -1))
          owner.errorMessage = message;
      }
    }

    static final class InfoListener
      implements TrackInfoListener
    {
      final Audioplayer_1594164236_f187c17553 owner;
      final AudioItem item;

      InfoListener(Audioplayer_1594164236_f187c17553 owner, AudioItem item)
      {
        this.owner = owner;
        this.item = item;
      }

      /**
       * Title and location always come from the item. Artist, album and genre are blanked when no info
       * is found, so values from an earlier track do not show. trackInfoReady is set before dialog 2
       * opens.
       */
      @Override
      public final void onTrackInfo(TrackInfo info)
      {
        // Dialog 3 is closed and the old dialog 2 is discarded before the fields change, so
        // showDialog(2) below builds a new dialog.
        owner.removeDialog(3);
        Audioplayer_1594164236_f187c17553.removeTrackInfoDialog(owner);
        owner.infoTitle = item.title;
        if (info != null)
        {
          owner.infoArtist = info.artist;
          owner.infoAlbum = info.album;
          owner.infoGenre = info.genre;
        }
        else
        {
          owner.infoArtist = "";
          owner.infoAlbum = "";
          owner.infoGenre = "";
        }
        // The comment field is cleared for every track, whether info was found or not.
        owner.infoComment = "";
        owner.infoLocation = item.location;
        // composeTrackInfo reads the fields at the moment it is called, so it must come after
        // every assignment above.
        Audioplayer_1594164236_f187c17553.composeTrackInfo(owner);
        owner.trackInfoReady = true;
        // Clears the base's task reference now that the read has delivered its result.
        Audioplayer_1594164236_f187c17553.forgetTrackInfoTask(owner);
        owner.showDialog(2);
      }
    }

    static final class NoFileRunnable
      implements Runnable
    {
      final Audioplayer_1594164236_f187c17553 owner;
      final AudioItem item;

      NoFileRunnable(Audioplayer_1594164236_f187c17553 owner, AudioItem item)
      {
        this.owner = owner;
        this.item = item;
      }

      @Override
      public final void run()
      {
        // Clears any task reference left from an earlier read, since no read is started when there
        // is no file.
        owner.removeDialog(3);
        Audioplayer_1594164236_f187c17553.removeTrackInfoDialog(owner);
        Audioplayer_1594164236_f187c17553.forgetTrackInfoTask(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        // With artist, album, genre and comment empty, appendLine skips those four, and the
        // location line is kept.
        Audioplayer_1594164236_f187c17553.composeTrackInfo(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);
      }
    }

    static final class ErrorRunnable
      implements Runnable
    {
      final Audioplayer_1594164236_f187c17553 owner;

      ErrorRunnable(Audioplayer_1594164236_f187c17553 owner)
      {
        this.owner = owner;
      }

      @Override
      public final void run()
      {
        // Dialog 2 and the info fields stay as they were; only the progress dialog closes.
        owner.removeDialog(3);
        // Closes dialog 3 and shows the error as a long toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
    }
}
