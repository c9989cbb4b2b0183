/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are caught earlier on the main thread in onStartCommand. Each step records
 * its PlaylistStatus both in a volatile field and in SharedPreferences, so the static getStatus
 * helpers can read it from any component. Results go out as local broadcasts and also to
 * AudioService. The static currentPlaylist carries a loaded or expanded playlist forward to later
 * EXPAND and SAVE requests.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594164236_f187c17553_PlaylistManager extends IntentService {

  /**
   * Static, so it outlives each service instance; only the two broadcast methods below set it from
   * inside this class, and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;

  /**
   * Always stores a max age of 0, and loadPlaylist only checks age when maxAgeMillis > 0, so loads
   * started through this helper never come back STALE.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.action.LOAD",
        null, context, Audioplayer_1594164236_f187c17553_PlaylistManager.class);
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);

    final long maxAgeMillis = 0;
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

    return intent;
  }

  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
   * writes this on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Once set, it stays set for the rest of this instance, which stopSelf then ends.
   */
  private volatile boolean cancelled;
  /**
   * Replaced by each load or save so that a cancel on the main thread can mark the store currently
   * in use.
   */
  private volatile Playlist.PlaylistFileStore loader;
  private volatile Playlist.PlaylistExpander expander;

  /**
   * Created in onCreate; every broadcast method relies on it being set before any intent is
   * handled.
   */
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1594164236_f187c17553_PlaylistManager() {
    super("Audioplayer_1594164236_f187c17553_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Runs on the main thread, so a cancel can reach a load or expansion already running on the
   * worker. The CANCEL intent is still passed to super and queued, which is why onHandleIntent has
   * an empty branch for it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Cancel requests are handled here, before they reach the worker queue
    if (intent != null && "com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistFileStore.LoadState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // A running save is left alone, so shutting down does not cut off a file being written.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistFileStore.LoadState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    final String action = intent.getAction();
    if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.action.LOAD".equals(action)) {
      setStatus(PlaylistStatus.LOADING);
      final String playlistFilename = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME");
      // The one-day default is 1000 × 60 × 60 × 24 = 86,400,000 ms, used only when the extra is
      // absent.
      final long maxAgeMillis = intent.getLongExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
          1000L * 60 * 60 * 24); // default to 1 day

      // An empty name is still attached to the error broadcast, because broadcastError only leaves
      // out null.
      if (playlistFilename == null || "".equals(playlistFilename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(playlistFilename, null);
        return;
      }

      Playlist playlist;
      playlist = loadPlaylist(playlistFilename, maxAgeMillis);
      // Cancellation is checked before the result, so a cancelled load reports CANCELLED_LOADING
      // even if a playlist came back.
      if (cancelled || (loader != null && loader.isCancelled()) ||
	  (expander != null && expander.isCancelled())) {
	setStatus(PlaylistStatus.CANCELLED_LOADING);
	broadcastError(playlistFilename, null);
      } else if (playlist != null) {
	// AudioService gets the playlist first; broadcastPlaylistLoaded then makes it the current
	// playlist before receivers are told.
	AudioService.onPlaylistLoaded(playlist);
	broadcastPlaylistLoaded(playlist, playlistFilename);
      } else {
	// Here status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
	broadcastPlaylistNotLoaded(status, playlistFilename);
      }
    } else if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.action.EXPAND".equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist playlist = getCurrentPlaylist();
      if (playlist == null) {
	setStatus(PlaylistStatus.ERROR_EXPANDING);
	broadcastError(null, null);
	return;
      }
      // Kept apart so the error broadcasts after expansion can still name the playlist.
      final String playlistId = playlist.id;

      // These default to 0 when absent, and getStringArray throws Resources.NotFoundException for
      // an id with no resource, so callers must supply all four.
      final int filesResId = intent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILES_RES_ID", 0);
      final int titlesResId = intent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.TITLES_RES_ID", 0);
      final int descriptionsResId = intent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      final int trackTypesResId = intent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

      final String filename = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME");
      // An empty filename turns saving off here. A missing (null) filename passes through, and
      // savePlaylist then rejects it with ERROR_SAVING.
      final boolean saveAfterExpanding =
	"".equals(filename) ? false :
	intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

      Playlist expandedPlaylist = null;
      // A cancel that arrived before expansion began stops here without building anything.
      if (cancelled) {
	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	broadcastError(null, playlist.id);
	return;
      } else if (playlist != null) {
	Resources resources = getResources();
	if (resources != null) {
	  // Stored in the field before addTracks runs so that onStartCommand or onDestroy can cancel
	  // it mid-build.
	  expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
	  if (expander != null) {
	    String[] files = resources.getStringArray(filesResId);
	    String[] titles = resources.getStringArray(titlesResId);
	    String[] descriptions = resources.getStringArray(descriptionsResId);
	    String[] trackTypes = resources.getStringArray(trackTypesResId);

	    // Carries the source playlist's metadata over, so only the tracks differ in the built
	    // playlist.
	    expander.description = playlist.description;
	    expander.artwork = playlist.artwork;
	    expander.author = playlist.author;
	    expander.link = playlist.link;

	    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
	  }
	}
      }
      // As with loading, cancellation wins over a built result.
      if (expander != null && expander.isCancelled()) {
	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	broadcastError(null, playlistId);
      } else if (expandedPlaylist != null) {
	// Order matters: the broadcast makes the expanded playlist current, and only then is it saved,
	// so status moves from EXPANDED to SAVING to SAVED or ERROR_SAVING.
	setStatus(PlaylistStatus.EXPANDED);
	AudioService.onPlaylistExpanded(expandedPlaylist);

	if (expandedPlaylist != null) {
	  broadcastPlaylistExpanded(expandedPlaylist);
	}
	if (saveAfterExpanding) {
	  savePlaylist(expandedPlaylist, filename);
	}
      } else {
	setStatus(PlaylistStatus.ERROR_EXPANDING);
	broadcastError(null, playlistId);
      }
    } else if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.action.SAVE".equals(action)) {
      // Saves whatever playlist is current; if there is none, savePlaylist reports ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      String filename = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME");
      savePlaylist(getCurrentPlaylist(), filename);
    } else if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.action.CANCEL".equals(action)) {
      // cancellation is already handled in onStartCommand
    }
  }

  /**
   * Returns a playlist only when the file loaded and is fresh; every other outcome returns null
   * and leaves the reason in status. A cancelled load changes no status, so it stays LOADING until
   * onHandleIntent sees the cancel.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    loader = new Playlist.PlaylistFileStore();
    if (loader == null) {
      return null;
    }
    Playlist playlist = null;
    try {
      // Taken before loading, so the time spent reading does not count toward the file's age.
      long currentTimeMillis = System.currentTimeMillis();
      loader.load(this, filename);
      if (loader.isCancelled() || loader.isFailed()) {
	if (loader.isFailed()) {
	  setStatus(PlaylistStatus.ERROR_LOADING);
	}
	return null;
      }
      long fileAgeMillis = currentTimeMillis - loader.timestamp;
      // With maxAgeMillis 86,400,000 and a timestamp 25 hours old, the age is 90,000,000 ms, so
      // the result is STALE and null. A negative age (timestamp in the future) is also treated as
      // STALE.
      if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
	setStatus(PlaylistStatus.STALE);
      } else {
	playlist = loader.getPlaylist(this);
	setStatus(PlaylistStatus.FRESH);
      }
    } catch (FileNotFoundException ex) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException ex) {
      ex.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * Needs a non-null playlist and a non-empty filename; otherwise, or if writing throws, it ends
   * with ERROR_SAVING and an error broadcast. The SAVING status set here is what keeps onDestroy
   * from cancelling this store.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    boolean saved = false;
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistFileStore(playlist);
      if (loader == null) {
	return;
      }
      try {
	loader.save(this, filename);

	setStatus(PlaylistStatus.SAVED);
	broadcastSaved(filename);
	saved = true;
      } catch (IOException ex) {
	ex.printStackTrace();
      }
    }
    if (!saved) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
  }

  /**
   * Writes both copies, so the field serves broadcasts in this instance and the preference serves
   * the static getStatus readers.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    putStatus("STATUS", status);
  }

  private void broadcastSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Sends the current status field, so each caller sets the status before calling this.
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * These read the stored status rather than the field, so they work without a service instance;
   * the stored value remains until the next setStatus.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING ||
	    status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING ||
	    status == PlaylistStatus.EXPANDING);
  }

  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences statusManagerState =
      contextWrapper.getSharedPreferences(
	"com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager",
	MODE_PRIVATE
      );
    if (statusManagerState != null && statusManagerState.contains(
	  "STATUS"
       )) {
      // valueOf would throw on a string that is not a constant name; putStatus only ever stores
      // status.name().
      status = PlaylistStatus.valueOf(
	statusManagerState.getString(
          "STATUS",
	  PlaylistStatus.UNKNOWN.name()
	)
      );
    }
    return status;
  }

  private void putStatus(String key, PlaylistStatus status) {
    SharedPreferences statusManagerState =
      getSharedPreferences(
	"com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager",
	MODE_PRIVATE
      );
    if (statusManagerState != null) {
      SharedPreferences.Editor editor = statusManagerState.edit();
      if (editor != null) {
	editor.putString(key, status.name());
	// commit writes synchronously, so the new status is stored before any broadcast that follows
	// it.
	editor.commit();
      }
    }
  }

  /**
   * Matches the action and preference names with a trailing dot, but not the extra keys, which use
   * a shorter prefix.
   */
  public static String getPrefix() { return "com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager."; }
  private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Set before sending, so a receiver that calls getCurrentPlaylist sees this playlist.
      setCurrentPlaylist(playlist);
      intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcastManager.sendBroadcast(intent);
    }
  }

  private void broadcastPlaylistNotLoaded(PlaylistStatus status, String filename) {
    Intent intent = new Intent();
    intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries why loading stopped, such as STALE or NOT_FOUND, so receivers can tell the cases
    // apart.
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.STATUS", status.name());
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistExpanded(Playlist playlist) {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164236_f187c17553.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // As with loading, the expanded playlist becomes current before receivers hear about it.
      setCurrentPlaylist(playlist);
      intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcastManager.sendBroadcast(intent);
    }
  }

  /**
   * Not synchronized; the field is written from the worker thread and read by other classes
   * through getCurrentPlaylist.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
}
