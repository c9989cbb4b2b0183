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

/**
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread, while CANCEL
 * is acted on in onStartCommand. Progress is kept both in the status field and in shared
 * preferences, so other components can poll it through the static is* methods.
 */
public class Audioplayer_1594161511_e4cf9070b9_PlaylistManager extends IntentService
{
  /**
   * Static so the playlist outlives this service instance; LOAD and EXPAND replace it, SAVE and
   * EXPAND read it.
   */
  private static Playlist loadedPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while the worker thread
   * uses these fields.
   */
  private volatile Playlist.PlaylistFileStore loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND handled by this
   * instance reports cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1594161511_e4cf9070b9_PlaylistManager()
  {
    super("Audioplayer_1594161511_e4cf9070b9_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted however
   * old it is.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1594161511_e4cf9070b9_PlaylistManager.class);
    localIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns null when the file is stale, missing, unreadable, cancelled or failed. Only a fresh
   * load sets FRESH.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistFileStore();
    Playlist.PlaylistFileStore localLoader = this.loader;
    Playlist localPlaylist = null;
    if (localLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        // Taken before loading so the time spent reading does not count toward the file's age.
        long l1 = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
        {
          // A positive max age rejects files older than it, or dated in the future
          long l2 = l1 - this.loader.timestamp;
          // With a max age of 86400000 ms, a file saved two hours earlier has an age of 7200000
          // and is accepted.
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
        else if (this.loader.isFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // Kept apart from ERROR_LOADING, and later sent as the status in the not-loaded broadcast.
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }

  /**
   * Returns the status last written by any instance, or UNKNOWN when nothing is stored. A stored
   * string that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager", 0);
    String str = null;
    if (localSharedPreferences != null)
    {
      boolean bool = localSharedPreferences.contains("STATUS");
      str = null;
      if (bool)
        str = localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    }
    if (str != null)
      localPlaylistStatus = PlaylistStatus.valueOf(str);
    return localPlaylistStatus;
  }

  /**
   * Ends with a dot. The action and broadcast names in this class are this prefix plus a suffix,
   * but the extra keys are not.
   */
  public static String getPrefix()
  {
    return "com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.";
  }

  static void setLoadedPlaylist(Playlist paramPlaylist)
  {
    loadedPlaylist = paramPlaylist;
  }

  /**
   * A null or empty filename, or an IOException from the store, ends in ERROR_SAVING plus an error
   * broadcast. Success sends PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistFileStore(paramPlaylist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  /**
   * Written with commit, which blocks until stored, so a static is* call made right after sees the
   * new value.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }

  /**
   * Carries the current status, so setStatus must run before this for receivers to see the right
   * error kind. Either argument may be null and is then left out.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as loading here and also as saving in isSaving.
   */
  static boolean isLoading(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // While saving, the store is left alone, so a save already under way is not marked cancelled
    // by shutdown.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistFileStore.LoadState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.LOAD".equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        String str2 = paramIntent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME");
        // Without the extra, the max age defaults to one day (86400000 ms); createLoadIntent
        // always passes 0 instead.
        long l = paramIntent.getLongExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str2 == null) || ("".equals(str2)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str2, null);
          return;
        }
        Playlist localPlaylist1 = loadPlaylist(str2, l);
        // A CANCEL may have arrived on the main thread during loading, and it wins over any
        // result.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str2, null);
          return;
        }
        if (localPlaylist1 != null)
        {
          if (localPlaylist1 != null)
          {
            Intent localIntent4 = new Intent();
            localIntent4.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntent4.addCategory("android.intent.category.DEFAULT");
            // Stored before the broadcast so receivers calling getLoadedPlaylist get this
            // playlist.
            loadedPlaylist = localPlaylist1;
            AudioService.onPlaylistLoaded(localPlaylist1);
            localIntent4.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", str2);
            localIntent4.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
            this.broadcastManager.sendBroadcast(localIntent4);
          }
          return;
        }
        Intent localIntent3 = new Intent();
        localIntent3.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent3.addCategory("android.intent.category.DEFAULT");
        // The status tells why nothing loaded, as set by loadPlaylist.
        localIntent3.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.STATUS", this.status.name());
        localIntent3.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", str2);
        this.broadcastManager.sendBroadcast(localIntent3);
        return;
      }
      if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.EXPAND".equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works only on the playlist already loaded. With none, the request ends in
        // ERROR_EXPANDING with no ids.
        Playlist localPlaylist2 = loadedPlaylist;
        if (localPlaylist2 != null)
        {
          String str3 = localPlaylist2.id;
          boolean bool1 = false;
          // Every resource id extra must be supplied. The 0 default names no resource, and
          // getStringArray would throw Resources.NotFoundException.
          int i = paramIntent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str4 = paramIntent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME");
          // A null filename passes this test, and savePlaylist then rejects it with ERROR_SAVING.
          if ((!"".equals(str4)) && (paramIntent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            bool1 = true;
          Playlist localPlaylist3;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, localPlaylist2.id);
            return;
          }
          else if (localPlaylist2 != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              this.expander = new Playlist.PlaylistExpander(localPlaylist2.id, localPlaylist2.title);
              if (this.expander != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                Playlist.PlaylistExpander localExpander = this.expander;
                // Metadata is copied from the loaded playlist because the expander is created from
                // its id and title only.
                localExpander.description = localPlaylist2.description;
                localExpander.artwork = localPlaylist2.artwork;
                localExpander.author = localPlaylist2.author;
                localExpander.category = localPlaylist2.category;
                localPlaylist3 = localExpander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
              else
              {
                localPlaylist3 = null;
              }
            }
            else
            {
              localPlaylist3 = null;
            }
          }
          else
          {
            localPlaylist3 = null;
          }
          // A CANCEL may have arrived while tracks were being added; the built result is then
          // dropped.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str3);
            return;
          }
          if (localPlaylist3 != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(localPlaylist3);
            if (localPlaylist3 != null)
            {
              Intent localIntent2 = new Intent();
              localIntent2.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent2.addCategory("android.intent.category.DEFAULT");
              // The expanded playlist replaces the loaded one before the broadcast, and it is what
              // the optional save writes.
              loadedPlaylist = localPlaylist3;
              localIntent2.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID", localPlaylist3.id);
              this.broadcastManager.sendBroadcast(localIntent2);
            }
            if (bool1)
            {
              savePlaylist(localPlaylist3, str4);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str3);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.SAVE".equals(str1))
      {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(loadedPlaylist, paramIntent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME"));
        return;
      }
      if ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.CANCEL".equals(str1))
      {
        // Cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Checked here because onStartCommand runs on the main thread at once, while onHandleIntent
    // would only see CANCEL after the current job ends.
    if ((paramIntent != null) && ("com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594161511_e4cf9070b9.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistFileStore.LoadState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // The CANCEL intent is still passed on, so it is queued and then ignored by onHandleIntent.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
