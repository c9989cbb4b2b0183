/*
 * Runs playlist loading, expanding and saving on an IntentService worker thread, and reports each
 * outcome twice: the status is written to SharedPreferences, and a local broadcast is sent.
 * onHandleIntent dispatches on the intent action. LOAD reads a file through PlaylistFileStore,
 * EXPAND builds a new playlist from the loaded one plus string-array resources, and SAVE writes
 * the loaded playlist. The static loadedPlaylist is shared state: LOAD and EXPAND set it, and
 * EXPAND and SAVE read it, so those two need a prior load or setLoadedPlaylist. CANCEL is caught
 * in onStartCommand on the main thread, where it sets flags that the worker checks once its
 * current step returns.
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

public class Audioplayer_1594161511_e4cf9070b9_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives any one service instance in the process and is what getLoadedPlaylist
   * hands to other components.
   */
  private static Playlist loadedPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy write its state from the main thread while the
   * worker thread is using it.
   */
  private volatile Playlist.PlaylistFileStore loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Only ever set to true; nothing in this class resets it, so later LOAD and EXPAND intents on
   * the same instance report a cancelled outcome.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * In-memory copy of the persisted status; broadcastError reads it for the STATUS extra, so
   * setStatus must run before each broadcastError call.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1594161511_e4cf9070b9_PlaylistManager()
  {
    super("Audioplayer_1594161511_e4cf9070b9_PlaylistManager");
  }

  /**
   * Max age 0 switches off the staleness check in loadPlaylist; an intent that lacks this extra
   * gets the 86400000 ms default in onHandleIntent instead.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.LOAD", null, context, Audioplayer_1594161511_e4cf9070b9_PlaylistManager.class);
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null when the file is stale, missing, unreadable, cancelled or failed. Only a fresh
   * load sets FRESH.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistFileStore();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // Taken before the load, so the file's age is measured from when loading began.
        long currentTimeMillis = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
        {
          // A positive max age rejects files older than it, or dated in the future
          long fileAgeMillis = currentTimeMillis - this.loader.timestamp;
          // Example: with a max age of 86400000 and a timestamp 90000000 ms before the start, the
          // age exceeds the limit, so the status becomes STALE and null is returned without
          // calling getPlaylist.
          if ((maxAgeMillis > 0L) && ((fileAgeMillis < 0L) || (fileAgeMillis > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
        else if (this.loader.isFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
      }
      catch (FileNotFoundException ex)
      {
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }

  /**
   * Static, so any component can ask about progress without a reference to the service; UNKNOWN is
   * returned when no status has been written yet.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager", MODE_PRIVATE);
    String storedStatus = null;
    if (preferences != null)
    {
      if (preferences.contains("STATUS"))
        storedStatus = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    }
    if (storedStatus != null)
      status = PlaylistStatus.valueOf(storedStatus);
    return status;
  }

  /**
   * The same string as the preferences file name, with a trailing dot added.
   */
  public static String getPrefix()
  {
    return "com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.";
  }

  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }

  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist, or a null or empty filename, skips straight to ERROR_SAVING with an error
    // broadcast.
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistFileStore(playlist);
      if (this.loader == null)
        return;
      try
      {
        // An IOException here leaves the status at SAVING until the ERROR_SAVING write after the
        // if block.
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Every change is persisted immediately, so the static readers see the worker's progress.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences preferences = getSharedPreferences("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, blocking the worker until the value is stored, so
        // readStatus elsewhere sees it as soon as this returns.
        editor.commit();
      }
    }
  }

  /**
   * Either identifier may be null; a null one is left out of the intent rather than sent as an
   * empty extra.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    // EXPANDING also counts as loading here.
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    // EXPANDING also counts as saving here, so during an expand both isLoading and isSaving return
    // true.
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper uses this field, so they depend on onCreate having run.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A load is marked cancelled unless a save is under way, so destroying the service does not
    // flag the loader while it writes; a pending or running expander is cancelled regardless.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistFileStore.LoadState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is written before the filename is checked, so every failure path below
        // overwrites it.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME");
        // When the extra is absent the default is 86400000 ms (one day); createLoadIntent always
        // supplies 0.
        long maxAgeMillis = intent.getLongExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // Checked after loadPlaylist returns, so a null result from a cancelled load is reported
        // as CANCELLED_LOADING, not NOT_LOADED; an expander left from an earlier EXPAND on this
        // instance also counts if it was cancelled.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (playlist != null)
        {
          if (playlist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Assigned before AudioService.onPlaylistLoaded runs, so getLoadedPlaylist already
            // returns the new playlist during that call.
            loadedPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
            broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(broadcastIntent);
          }
          return;
        }
        // Reached for a null, uncancelled result; the STATUS extra carries whatever loadPlaylist
        // recorded, such as STALE, NOT_FOUND or ERROR_LOADING.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.STATUS", this.status.name());
        broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
        return;
      }
      if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND works from the statically loaded playlist; when there is none, the branch at the
        // end reports ERROR_EXPANDING with no filename or id.
        Playlist playlist = loadedPlaylist;
        if (playlist != null)
        {
          String playlistId = playlist.id;
          boolean saveAfterExpanding = false;
          // A missing resource-id extra yields 0, which Resources.getStringArray rejects with
          // Resources.NotFoundException; nothing in this method catches that.
          int filesResId = intent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME");
          // With no FILENAME extra, filename is null and "".equals(null) is false, so saving can
          // still be requested; savePlaylist then records ERROR_SAVING.
          if ((!"".equals(filename)) && (intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            saveAfterExpanding = true;
          Playlist expandedPlaylist;
          // Checked before any resources are read, so a cancel that arrived earlier skips the
          // expansion work entirely.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // Metadata comes from the loaded playlist; tracks come from the four resource
                // arrays passed to addTracks.
                this.expander.description = playlist.description;
                this.expander.artwork = playlist.artwork;
                this.expander.author = playlist.author;
                this.expander.category = playlist.category;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // The expander may be cancelled from onStartCommand while it builds; in that case the
          // built result is discarded.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            // AudioService.onPlaylistExpanded runs before loadedPlaylist is replaced, so
            // getLoadedPlaylist still returns the unexpanded playlist during that call.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              loadedPlaylist = expandedPlaylist;
              broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(broadcastIntent);
            }
            if (saveAfterExpanding)
            {
              // savePlaylist moves the status on to SAVING, then SAVED or ERROR_SAVING, and sends
              // its own broadcast after the EXPANDED one.
              savePlaylist(expandedPlaylist, filename);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever is loaded at this moment; with nothing loaded, savePlaylist records
        // ERROR_SAVING.
        savePlaylist(loadedPlaylist, intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME"));
        return;
      }
      if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancellation is handled in onStartCommand
      }
    }
  }

  /**
   * Runs on the main thread as each intent arrives, while onHandleIntent takes queued intents one
   * at a time on the worker, so CANCEL takes effect during a running load or expand instead of
   * waiting its turn.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistFileStore.LoadState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      // Asks the service to stop, which leads to onDestroy.
      stopSelf();
    }
    // CANCEL is still passed to super and queued, so it later reaches onHandleIntent, where it
    // does nothing.
    return super.onStartCommand(intent, flags, startId);
  }
}
