/*
 * Base activity for a playlist screen. It shows the tracks in a grid, plays a tapped track through
 * the offline cache, and shows a long-pressed track's tags in a dialog. onCreate registers for the
 * playlist manager's broadcasts, binds AudioCacheService, and asks the manager to load the
 * screen's saved playlist; a not-loaded reply makes the screen request an expand from its resource
 * arrays, with saving. Subclasses supply the manager hooks and listener objects, which set the
 * info fields and call the static helpers here to compose and show dialog 2. Dialog 3 is the
 * progress dialog shown while tags are read.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * A player screen: a grid of its playlist's tracks. Tapping a track gets it into the offline cache
 * and plays it; a long press shows its track info (dialog 2). Each Audioplayer_<id> screen adds its
 * playlist manager, its resources and its own listeners, which set the fields below.
 */
abstract class Audioplayer extends Activity {
    /**
     * Prefix of the extras in the expand request sent to the playlist manager.
     */
    private static final String EXTRA = "com.velnovex.DangdutMP3Terbaru2020Offline.PlaylistManager.extra.";

    /**
     * Set by the subclass's resolver listener and shown as a toast when resolve returns false. It
     * is never cleared here, so it keeps the last message stored.
     */
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoYear;
    String infoName;
    String infoComment;
    String infoLocation;
    /**
     * onCreateDialog builds dialog 2 only once this flag is true.
     */
    boolean trackInfoReady;

    private final int titleId;
    /**
     * The expand request reads indexes 0 to 3, so a subclass must pass at least four array ids.
     */
    private final int[] arrayIds;
    /** The lines of dialog 2, from the fields above. */
    private String infoText;
    private TrackInfoTask trackInfoTask;
    /**
     * Null until the binding connects and again after a disconnect; play and showTrackInfo use
     * whatever value it holds at the time.
     */
    AudioCacheService cacheService;
    RecyclerView grid;

    /**
     * arrayIds: the files, titles, descriptions and track types arrays of the screen's playlist.
     */
    Audioplayer(int titleId, int... arrayIds) {
        this.titleId = titleId;
        this.arrayIds = arrayIds;
    }

    abstract Intent createLoadIntent(String fileName);

    abstract String getManagerPrefix();

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    abstract TrackResolver.Listener newResolverListener(AudioItem item);

    abstract TrackInfoListener newTrackInfoListener(AudioItem item);

    /** Shows the info of an item that has no cached file. */
    abstract Runnable newNoFileRunnable(AudioItem item);

    /** Tells that a file's tags can't be read. */
    abstract Runnable newErrorRunnable();

    /** The screen's id, which also names its playlist and cache files. */
    private String screenId() {
        // Each concrete subclass gets distinct file names; for example
        // Audioplayer_1594164236_f187c17553 uses Audioplayer_1594164236_f187c17553.playlist and
        // Audioplayer_1594164236_f187c17553.cache.
        return getClass().getSimpleName();
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            @SuppressWarnings("unchecked")
            ServiceBinder<AudioCacheService> serviceBinder = (ServiceBinder<AudioCacheService>) binder;
            cacheService = serviceBinder.getService();
            // This screen's cache file name is passed each time the binding connects.
            cacheService.selectCache(screenId() + ".cache");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    /**
     * A playlist that isn't saved yet starts empty and is expanded from the screen's arrays, then
     * saved; a loaded or expanded one is shown.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every other action in the filter, LOADED or EXPANDED, only refreshes the grid.
            if ((getManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                // An empty playlist titled with the screen title is set before the manager is
                // asked to fill it from the arrays.
                setCurrentPlaylist(new Playlist.PlaylistExpander(screenId(), getString(titleId)).build());
                // The expand request targets the same .playlist file as the initial load, and
                // SAVE_AFTER_EXPANDING asks for the result to be saved.
                startService(createLoadIntent(screenId() + ".playlist")
                        .setAction(getManagerPrefix() + "action.EXPAND")
                        .putExtra(EXTRA + "FILES_RES_ID", arrayIds[0])
                        .putExtra(EXTRA + "TITLES_RES_ID", arrayIds[1])
                        .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", arrayIds[2])
                        .putExtra(EXTRA + "TRACK_TYPES_RES_ID", arrayIds[3])
                        .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
            } else {
                grid.getAdapter().notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleId);
        grid = new RecyclerView(this);
        // The column count comes from the grid_columns integer resource, so it can differ between
        // resource configurations.
        grid.setLayoutManager(new ColumnGridLayoutManager(this, getResources().getInteger(R.integer.grid_columns)));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(Audioplayer.this);
                view.setPadding(24, 24, 24, 24);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The playlist is looked up on every bind, so a replaced playlist appears after
                // notifyDataSetChanged.
                final AudioItem item = getCurrentPlaylist().items.get(position);
                ((TextView) holder.itemView).setText(item.title);
                // Listeners are set again on every bind because recycled views would otherwise
                // still act on their previous item.
                holder.itemView.setOnClickListener(view -> play(item));
                holder.itemView.setOnLongClickListener(view -> showTrackInfo(item));
            }

            @Override
            public int getItemCount() {
                Playlist playlist = getCurrentPlaylist();
                // Zero items while no playlist is set yet.
                return playlist != null ? playlist.items.size() : 0;
            }
        });
        setContentView(grid);
        // The receiver is registered before the load request below, so the manager's reply cannot
        // go unheard.
        IntentFilter filter = new IntentFilter(getManagerPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(getManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(getManagerPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        // Binding is asynchronous, so cacheService stays null until onServiceConnected runs.
        bindService(new Intent(this, AudioCacheService.class), connection, BIND_AUTO_CREATE);
        startService(createLoadIntent(screenId() + ".playlist"));
    }

    private void play(AudioItem item) {
        // cacheService is passed as it stands, and may still be null if the binding has not
        // connected.
        if (!new TrackResolver(this, cacheService).resolve(item, newResolverListener(item))) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private boolean showTrackInfo(AudioItem item) {
        // Progress dialog 3 opens first. In the subclass, the info listener, the no-file runnable
        // and the error runnable each remove it when they run.
        showDialog(3);
        // The path is empty when the service is not bound or has no entry for the location.
        String path = cacheService != null && cacheService.contains(item.location)
                ? cacheService.getCachedFilePath(item.location) : "";
        // A recorded path whose file no longer exists counts as having no file.
        if (path.length() > 0 && new File(path).exists()) {
            trackInfoTask = new TrackInfoTask(newTrackInfoListener(item), newErrorRunnable());
            trackInfoTask.execute(path);
        } else {
            newNoFileRunnable(item).run();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading_track_info));
            dialog.setIndeterminate(true);
            return dialog;
        }
        // Before trackInfoReady is set, id 2 yields null, so an early showDialog(2) shows no
        // dialog.
        if (id == 2 && trackInfoReady) {
            // infoText comes from composeTrackInfo. The Activity keeps this dialog until
            // removeTrackInfoDialog drops it.
            return new AlertDialog.Builder(this).setTitle(infoTitle).setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        if (trackInfoTask != null) {
            // Asks a tag read that is still running to stop when the screen goes away.
            trackInfoTask.cancel(true);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        // Matches the bindService in onCreate. onServiceDisconnected is not called on unbind, so
        // cacheService is not cleared by it.
        unbindService(connection);
        super.onDestroy();
    }

    /** Plays the resolved track of item. */
    static void playTrack(Audioplayer screen, AudioItem item, ResolvedTrack track) {
        // A file URI is used so that AudioService can take the path back with getData().getPath().
        screen.startService(new Intent(AudioService.ACTION_PLAY, Uri.fromFile(new File(track.path)), screen, AudioService.class)
                .putExtra(AudioService.EXTRA_TITLE, item.title));
    }

    /** Composes the lines of dialog 2 from the info fields that are set. */
    static void composeTrackInfo(Audioplayer screen) {
        // For example, if only infoArtist and infoLocation are non-empty, the text is two lines
        // formatted with info_artist and info_location. The title is not a line; it becomes the
        // dialog title.
        StringBuilder text = new StringBuilder();
        screen.appendLine(text, R.string.info_artist, screen.infoArtist);
        screen.appendLine(text, R.string.info_album, screen.infoAlbum);
        screen.appendLine(text, R.string.info_genre, screen.infoGenre);
        screen.appendLine(text, R.string.info_year, screen.infoYear);
        screen.appendLine(text, R.string.info_name, screen.infoName);
        screen.appendLine(text, R.string.info_comment, screen.infoComment);
        screen.appendLine(text, R.string.info_location, screen.infoLocation);
        screen.infoText = text.toString();
    }

    private void appendLine(StringBuilder text, int formatId, String value) {
        if (value != null && value.length() > 0) {
            // A newline goes only between lines, so the text has no leading or trailing newline;
            // each value is inserted through its format string.
            text.append(text.length() > 0 ? "\n" : "").append(getString(formatId, value));
        }
    }

    /** Drops dialog 2, so the next showDialog(2) shows the new fields. */
    static void removeTrackInfoDialog(Audioplayer screen) {
        // removeDialog discards the kept dialog, so onCreateDialog runs again and reads the new
        // fields.
        screen.removeDialog(2);
    }

    /** Forgets the finished TrackInfoTask. */
    static void forgetTrackInfoTask(Audioplayer screen) {
        screen.trackInfoTask = null;
    }
}
