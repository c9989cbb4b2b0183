/*
 * Runs playlist work one request at a time on an IntentService worker thread: loading a playlist
 * file, expanding the loaded playlist with tracks from string-array resources, and saving it.
 * onHandleIntent routes each action. Every step records a status through updateStatus into shared
 * preferences, so the static helpers such as readStatus and isLoadingOrExpanding can query
 * progress from any component with a context. Results go out as local broadcasts. The loaded or
 * expanded playlist is held in a static field that getLoadedPlaylist and setLoadedPlaylist share.
 * A CANCEL intent is acted on in onStartCommand on the main thread, which sets the cancelled flag
 * and cancels the current file store or expander while a request is still running.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService hands queued intents to onHandleIntent in order on one worker thread, so load,
 * expand and save never overlap; onStartCommand and onDestroy run on the main thread, which is why
 * the fields they read are volatile.
 */
public class Audioplayer_1594164545_3f47f5164a_PlaylistManager extends IntentService {
	/**
	 * Static, so it is shared by every instance and outlives a single service run; it is replaced
	 * only by a successful load, a successful expand or setLoadedPlaylist.
	 */
	private static Playlist					loadedPlaylist;
	private android.support.v4.content.LocalBroadcastManager	localBroadcastManager;
	/**
	 * Replaced for each expand request and read from the main thread so that a cancel can reach an
	 * expansion in progress.
	 */
	private volatile Playlist.PlaylistExpander	expander;
	/**
	 * Replaced for each load or save; onStartCommand and onDestroy mark it cancelled from the main
	 * thread.
	 */
	private volatile Playlist.PlaylistFileStore	fileStore;
	/**
	 * Mirrors the value last persisted under STATUS, and supplies the STATUS extra of error and
	 * not-loaded broadcasts.
	 */
	private volatile PlaylistStatus    status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by onStartCommand on a CANCEL intent; a new service instance starts with false.
	 */
	private volatile boolean           cancelled;

	public Audioplayer_1594164545_3f47f5164a_PlaylistManager() {
		super("Audioplayer_1594164545_3f47f5164a_PlaylistManager");
	}

	/**
	 * Passes a max age of 0, which turns off the staleness check, so a file of any age loads;
	 * without the extra, onHandleIntent falls back to 86400000 ms, one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent load_intent = new Intent(
				getActionPrefix() + "action.LOAD",
				null, context, Audioplayer_1594164545_3f47f5164a_PlaylistManager.class);
		load_intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME", filename);
		load_intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return load_intent;
	}

	/**
	 * Returns null for a stale, missing, unreadable, failed or cancelled file. In each case except
	 * the last, the status records which one happened.
	 */
	private Playlist loadPlaylist(String filename, long max_age) {
		Playlist playlist = null;
		boolean file_is_stale = false;

		// A new store per call replaces the field, so a cancel from onStartCommand reaches the
		// load that is now running.
		fileStore = new Playlist.PlaylistFileStore();
		if (fileStore != null) {
			try {
				// The time is taken before loading, so the time spent reading does not count
				// toward the file's age.
				long now = System.currentTimeMillis();

				fileStore.load(this, filename);
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					// Example: with max_age 86400000, a file stamped 1000 ms ago is fresh; a file
					// stamped 90000000 ms ago, or with a timestamp later than now (negative age),
					// is stale.
					long file_age_in_millis = now - fileStore.timestamp;

					// A non-positive max age disables the staleness check
					if ((max_age > 0L) && ((file_age_in_millis < 0L) || (file_age_in_millis > max_age)))	{
						file_is_stale = true;
					}
					if (file_is_stale) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				} else if (fileStore.isFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

 	/**
 	 * Reads the same preference file that putStatusPreference writes, and returns UNKNOWN when no
 	 * status has been stored yet.
 	 */
 	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preference file name is the action prefix without its trailing dot.
		SharedPreferences prefs = context.getSharedPreferences(
				getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);

		if ((prefs != null) && prefs.contains("STATUS")) {
			String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}

	/**
	 * The single prefix shared by the action names, the broadcast names and the status preference
	 * file name.
	 */
	public static String getActionPrefix() {
		return "com.velnovex.DangdutMP3Terbaru2020Offline.Audioplayer_1594164545_3f47f5164a.PlaylistManager.";
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

    /**
     * A null or empty filename, or no playlist, records ERROR_SAVING without touching the file
     * store; otherwise the status goes SAVING, then SAVED or ERROR_SAVING, each written before its
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// While the status is SAVING, onDestroy leaves the file store alone, so destroying the
			// service does not mark a save as cancelled.
			updateStatus(PlaylistStatus.SAVING);
			fileStore = new Playlist.PlaylistFileStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Keeps the field and the persisted value in step; callers update the status before
	 * broadcasting, so receivers that call readStatus see the new value.
	 */
	private void updateStatus(PlaylistStatus status) {
    	this.status = status;
    	
    	putStatusPreference("STATUS", this.status);
    }

	private void broadcastPlaylistSaved(String filename) {
		Intent playlist_save_intent = new Intent();

		playlist_save_intent.setAction(
				getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		playlist_save_intent.addCategory(Intent.CATEGORY_DEFAULT);
		playlist_save_intent.putExtra(
				"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME",
				filename);
		// Delivered only to receivers registered with LocalBroadcastManager in this process.
		localBroadcastManager.sendBroadcast(playlist_save_intent);
	}

	private void putStatusPreference(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);

		if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();

	    	if (editor != null) {
		        editor.putString(key, status.name());
		        // commit writes synchronously, so the status is stored before the method returns
		        // and before any broadcast that follows.
		        editor.commit();
	    	}
		}
	}

	/**
	 * The STATUS extra comes from this.status, so callers must call updateStatus first, as each
	 * call site here does; filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlist_id) {
    	Intent error_intent = new Intent();

	    error_intent.setAction(
				getActionPrefix() + "broadcast.ERROR");
	    error_intent.addCategory(Intent.CATEGORY_DEFAULT);
    	error_intent.putExtra(
				"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.STATUS",
    			this.status.name());
    	if (filename != null) {
            error_intent.putExtra(
				"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME",
        			filename);
    	}
    	if (playlist_id != null) {
            error_intent.putExtra(
				"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID",
        			playlist_id);
    	}
    	localBroadcastManager.sendBroadcast(error_intent);
    }

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

    /**
     * These checks read the persisted status rather than the instance field, so they work without
     * a handle to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
     	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.LOADING)
    		|| (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
     	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.SAVING)
    		|| (status == PlaylistStatus.EXPANDING);
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// Set before any intent reaches onHandleIntent; every broadcast method depends on it.
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

    @Override
    public void onDestroy() {
       	// A load in progress is cancelled by setting the store's state directly; an expander is
       	// cancelled through its own method.
       	if (status != PlaylistStatus.SAVING) {
            if ((fileStore != null) && (fileStore.isPending() || fileStore.isRunning())) {
       		    fileStore.state = Playlist.PlaylistFileStore.LoadState.CANCELLED;
            }
        }
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
        	expander.cancel();
    	}
        super.onDestroy();
    }

	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String	action = intent.getAction();

            if ((getActionPrefix() + "action.LOAD").equals(action)) {
            	Intent error_intent;

                // LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME");
                long max_age = intent.getLongExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
                	86400000L);

                if ((filename == null) || ("".equals(filename))) {
	                updateStatus(PlaylistStatus.ERROR_LOADING);
	                broadcastError(filename, null);
                } else {
	                Playlist playlist = loadPlaylist(filename, max_age);

                	// Cancellation is checked after loading and takes precedence over the result;
                	// a cancelled expander left over from an earlier expand request also counts.
                	if (cancelled || ((fileStore != null) && (fileStore.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
		                updateStatus(PlaylistStatus.CANCELLED_LOADING);
		                broadcastError(filename, null);
                	} else {
                 		// The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND or
                 		// ERROR_LOADING.
                 		if (playlist == null) {
        					error_intent = new Intent();
            				error_intent.setAction(
								getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
            				error_intent.addCategory(Intent.CATEGORY_DEFAULT);
        	            	error_intent.putExtra(
								"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.STATUS",
        		            		this.status.name());
        	            	error_intent.putExtra(
								"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME",
        		            		filename);
            			    localBroadcastManager.sendBroadcast(error_intent);
                     	} else {
							if (playlist != null) {
								Intent playlist_load_intent = new Intent();

								playlist_load_intent.setAction(
										getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								playlist_load_intent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before AudioService is told and before the broadcast, so
								// anyone calling getLoadedPlaylist in response gets the new
								// playlist.
								loadedPlaylist = playlist;
								AudioService.onPlaylistLoaded(playlist);
								playlist_load_intent.putExtra(
										"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME",
										filename);
								playlist_load_intent.putExtra(
										"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID",
										playlist.id);
								localBroadcastManager.sendBroadcast(playlist_load_intent);
							}
                    	}
                	}
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                // Expanding works on the static loaded playlist; when none is present, only
                // ERROR_EXPANDING is recorded and broadcast, with no filename or id.
                updateStatus(PlaylistStatus.EXPANDING);

            	Playlist original_playlist = loadedPlaylist;

            	if (original_playlist != null) {
                	String  playlist_id = original_playlist.id;
                	String filename;
                	boolean save_after_expanding;
                	Playlist expanded_playlist = null;

                	// The four array resources are read in the same order and passed together to
                	// addTracks.
                	int files_res_id = intent.getIntExtra(
                		"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILES_RES_ID", 0);
                	int titles_res_id = intent.getIntExtra(
                		"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.TITLES_RES_ID", 0);
                	int descriptions_res_id = intent.getIntExtra(
                		"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                	int track_types_res_id = intent.getIntExtra(
                		"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                	filename =
                		intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME");
                	// A null filename passes the empty-string test, so with the flag set it
                	// reaches savePlaylist, which then records ERROR_SAVING; an empty filename
                	// skips saving.
                	save_after_expanding = !"".equals(filename) && intent.getBooleanExtra(
                		"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                	if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError(null, original_playlist.id);
                    	return;
                	} else {
                		if (original_playlist != null) {
                			Resources resources = getResources();

                			if (resources != null) {
                				String[] files = null;
                        		String[] titles = null;
                        		String[] descriptions = null;
                        		String[] track_types = null;

                				// The new expander replaces the field before addTracks runs, so
                				// onStartCommand can cancel this expansion.
                				expander = new Playlist.PlaylistExpander(
                				    original_playlist.id, original_playlist.title);

                    			if (expander != null) {
                            		files = resources.getStringArray(files_res_id);
                                    titles = resources.getStringArray(titles_res_id);
                            		descriptions = resources.getStringArray(descriptions_res_id);
                            		track_types = resources.getStringArray(track_types_res_id);

                            		// Metadata that the constructor does not take is copied from
                            		// the original playlist so the expanded one keeps it.
                            		expander.description = original_playlist.description;
                            		expander.artwork = original_playlist.artwork;
                            		expander.author = original_playlist.author;
                            		expander.link = original_playlist.link;

                                    expanded_playlist = expander.addTracks(files, titles, descriptions, track_types).build();

								}
							}
                		}
                	}
            		// A cancelled expander wins over a built result, so the playlist is neither
            		// stored nor broadcast.
            		if (expander != null && (expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError(null, playlist_id);
            		} else {
            			if (expanded_playlist == null) {
			                updateStatus(PlaylistStatus.ERROR_EXPANDING);
			                broadcastError(null, playlist_id);
            			} else {
            		    	updateStatus(PlaylistStatus.EXPANDED);
            		    	
							// AudioService is told before loadedPlaylist is replaced below, so it
							// receives the expanded playlist as an argument.
							AudioService.onPlaylistExpanded(expanded_playlist);

							if (expanded_playlist != null) {
								Intent playlist_expand_intent = new Intent();

								playlist_expand_intent.setAction(
										getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
								playlist_expand_intent.addCategory(Intent.CATEGORY_DEFAULT);
								loadedPlaylist = expanded_playlist;
								playlist_expand_intent.putExtra(
										"com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.PLAYLIST_ID",
										expanded_playlist.id);
								localBroadcastManager.sendBroadcast(playlist_expand_intent);
							}
							// Saving runs after the EXPANDED broadcast, so the status moves on to
							// SAVING and then SAVED or ERROR_SAVING.
							if (save_after_expanding) {
								savePlaylist(expanded_playlist, filename);
							}
            			}
            		}
            	} else {
		            updateStatus(PlaylistStatus.ERROR_EXPANDING);
		            broadcastError(null, null);
            	}
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // savePlaylist sets SAVING again or records ERROR_SAVING for a missing playlist or
                // filename.
                updateStatus(PlaylistStatus.SAVING);
            	savePlaylist(loadedPlaylist,
            		intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.FILENAME"));
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
            	// This is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the intent arrives, not in queue order, so the cancel
        // reaches the load or expansion currently in progress; stopSelf then ends the service, and
        // onDestroy repeats the cancellation.
        if ((intent != null) && ((getActionPrefix() + "action.CANCEL").equals(intent.getAction()))) {
            cancelled = true;
            if (fileStore != null) {
                fileStore.state = Playlist.PlaylistFileStore.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued here, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
