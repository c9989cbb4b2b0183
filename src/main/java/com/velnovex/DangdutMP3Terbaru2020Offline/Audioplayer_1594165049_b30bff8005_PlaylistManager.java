/*
 * Runs playlist loading, expansion and saving as queued jobs on a background worker thread, driven
 * by intents whose actions carry a package-specific prefix. Each job writes its progress to a
 * persisted status and reports the outcome through local broadcasts. A shared static current
 * playlist is the input to expand and save, and is replaced whenever a load or expansion succeeds.
 * The status is stored in shared preferences, so other components can query it through the static
 * readers without binding to the service. A cancel request is caught as it arrives rather than
 * when it is dequeued, so it can interrupt the job already running.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.velnovex.DangdutMP3Terbaru2020Offline.Playlist.PlaylistExpander;
import com.velnovex.DangdutMP3Terbaru2020Offline.Playlist.PlaylistFileStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594165049_b30bff8005_PlaylistManager extends IntentService {
    /**
     * Prefix for every action name, both the command actions this service handles and the
     * broadcast actions it sends, so receivers can filter on it through getActionPrefix.
     */
    private static final String ACTION_PREFIX = "com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594165049_b30bff8005.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.";
    private static final String PREFERENCES_NAME = "com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594165049_b30bff8005.PlaylistManager";
    private static final String STATUS = "STATUS";

    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

	/**
	 * Static so that one playlist is shared by the service and its callers. Expand and save read
	 * it, and the load and expand broadcast helpers replace it.
	 */
	private static Playlist currentPlaylist = null;

    /** The current status. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The most recent file store, used both by loads and by saves. It is volatile because
	 * onStartCommand and onDestroy run on the main thread and mark it cancelled while the worker
	 * thread may still be using it.
	 */
	private volatile PlaylistFileStore loader;
	private volatile PlaylistExpander expander;
    /**
     * Set only by a cancel intent and never cleared, so any later job on this same instance sees
     * it as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Created in onCreate, so every broadcast helper depends on onCreate having run first.
     */
    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1594165049_b30bff8005_PlaylistManager() {
		super("Audioplayer_1594165049_b30bff8005_PlaylistManager");
	}

    public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

    /**
     * Sets the maximum age to 0, which turns off the staleness check in loadPlaylist, so a file
     * loaded through this intent is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594165049_b30bff8005_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1594165049_b30bff8005_PlaylistManager.currentPlaylist = playlist;
	}

    /**
     * Reads the persisted status rather than the instance field, so the answer reflects the last
     * job of any service instance, even one that has already been destroyed.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

    static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

    /**
     * Returns UNKNOWN when the status key has never been written. A stored name that matches no
     * enum constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(STATUS)) {
				status = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

    @Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

    @Override
	public void onDestroy() {
        // A save also keeps its store in loader, so the cancelled mark is skipped while the status
        // is SAVING. This lets an in-progress save run to completion.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = PlaylistFileStore.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time, in the order the intents arrived. CANCEL
	 * reaches here only after it has already been acted on in onStartCommand.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// The maximum age defaults to one day (86400000 ms) when the extra is missing. A
				// value of 0 or less accepts a file of any age.
				if (filename == null || "".equals(filename)) {
					// No way to load the playlist...
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
				} else {
					// Load playlist (if not too old) on this thread (because we must be running in background).
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Checks cancellation after the load returns, because a cancel can land at any
					// point during it. Cancellation outranks a playlist that loaded successfully.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, null);
					} else if (playlist != null) {
                        AudioService.onPlaylistLoaded(playlist);
                        sendPlaylistLoaded(filename, playlist);
        			} else {
        				sendPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
                // Takes a local copy of the shared playlist, so a concurrent replacement of it
                // cannot change which playlist is expanded partway through.
                Playlist playlistToExpand = currentPlaylist;
                Playlist expandedPlaylist = null;
				if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.id;
					Resources resources = null;
					int rFilesResId = 0;
                    int rTitlesResId = 0;
                    int rDescriptionsResId = 0;
					int rTrackTypesResId = 0;
					// Each array resource id defaults to 0 when its extra is missing.
					rFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					rTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					rDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    				rTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean save = false;  
    				// The save flag is read only when the filename is not the empty string. A null
    				// filename still reads the flag, and savePlaylist then reports ERROR_SAVING
    				// for it.
    				if (!"".equals(filename)) {
    					save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    				}
					// Bails out before building anything if a cancel arrived first. The error
					// broadcast carries the playlist id but no filename.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand == null || (resources = getResources()) == null) {
						// Do nothing
					} else {
	    				// The expander copies the id, title and metadata of the original, and
	    				// appends tracks built from four parallel string arrays taken from
	    				// resources.
	    				expander = new PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
	    				if (expander != null) {
							String[] initiatorContentIds = resources.getStringArray(rFilesResId);
							String[] titles = resources.getStringArray(rTitlesResId);
							String[] descriptions = resources.getStringArray(rDescriptionsResId);
							String[] trackTypes = resources.getStringArray(rTrackTypesResId);
		    				expander.author = playlistToExpand.author;
		    				expander.subtitle = playlistToExpand.subtitle;
		    				expander.artwork = playlistToExpand.artwork;
		    				expander.category = playlistToExpand.category;
                            expandedPlaylist = expander.addTracks(initiatorContentIds, titles, descriptions, trackTypes).build();
	    				}
					}
					// Checked in this order so that a cancel during addTracks or build is reported
					// as CANCELLED_EXPANDING, not as an expansion error.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
                        sendPlaylistExpanded(playlistToExpand.id, expandedPlaylist);
						// Saving happens only after EXPANDED is set and broadcast. The save then
						// moves the status through SAVING to SAVED or ERROR_SAVING.
						if (save) {
	        				savePlaylist(expandedPlaylist, filename);
						}
					} else {
	        			setStatus(PlaylistStatus.ERROR_EXPANDING);
	        			sendError(null, playlistId);
	    			}
				} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			sendError(null, null);
    			}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the shared current playlist. A null playlist or an empty filename ends in
				// ERROR_SAVING inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing in this method
			}
		}
	}

    /**
     * Returns null on cancel, failure, missing file or stale data, and the reason is recorded only
     * in the status. An unrecorded cancel leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new PlaylistFileStore();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // The time is taken before the load, so time spent loading does not count toward
                // the file's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.isFailed()) {
                    // If cancelled or error then playlist is null.
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - loader.timestamp;
                    // Example: with a maximum of 86400000 and a timestamp two days earlier, the
                    // age is 172800000, so the status becomes STALE and null is returned. A
                    // timestamp later than now gives a negative age, which is also treated as
                    // stale.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // The missing-file case gets its own NOT_FOUND status, distinct from a general
                // load error. The caller then broadcasts PLAYLIST_NOT_LOADED with that status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Save the playlist and broadcast the result.
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            try {
                // Replaces the shared loader field, so a cancel or onDestroy that arrives during
                // the save sees this store and not the earlier load.
                loader = new PlaylistFileStore(playlist);
                if (loader == null) {
                    // This cannot happen really, but we must check this anyway.
                } else {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSaved(filename);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendError(filename, null);
            }
        }
    }

    /**
     * Updates the in-memory field first, then persists it. The broadcasts read the field, while
     * the static readers read the stored copy.
     */
    private void setStatus(PlaylistStatus requestedStatus) {
		status = requestedStatus;
		saveStatus(STATUS, status);
	}

    private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so a status read through
				// readStatus right after setStatus returns already sees the new value.
				editor.commit();
			}
		}
	}

    /**
     * Always includes the current status name, which is how receivers tell the failure kinds
     * apart. The filename and playlist id are added only when they are not null.
     */
    private void sendError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

    private void sendPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

    private void sendPlaylistExpanded(String playlistId, Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Publishing the expanded playlist as current here means any later SAVE or EXPAND
			// works on the expanded version.
			currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(broadcastIntent);
		}
	}

    /**
     * Carries the status (STALE, NOT_FOUND or ERROR_LOADING) so receivers can tell why nothing was
     * loaded.
     */
    private void sendPlaylistNotLoaded(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

    /**
     * Replaces the shared current playlist before broadcasting, so a receiver that calls
     * getCurrentPlaylist gets the playlist just loaded.
     */
    private void sendPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(broadcastIntent);
		}
	}

    /**
     * Runs on the main thread as each intent arrives, ahead of the queue, which is why a cancel
     * can interrupt the job already in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistFileStore.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service and ends the remaining work. The flag set above is what the
                // still-running job checks when its current step returns.
                stopSelf();
            }
        }
        // Passes the cancel intent on, so it is still queued and reaches onHandleIntent, where no
        // further work is done for it.
        return super.onStartCommand(intent, flags, startId);
    }

}
