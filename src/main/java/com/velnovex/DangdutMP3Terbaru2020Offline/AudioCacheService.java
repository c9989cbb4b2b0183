/*
 * Runs an Android service that keeps a map of cached audio items for each named cache file, starts
 * separate services to download, save, load and update those maps, and relays their results to the
 * rest of the app as local broadcasts. A static table keyed by cache file name hands AudioCacheMap
 * instances to the saver and loader services. The fields currentCache and currentFileName mark the
 * map that the public methods act on. Work begins through onStartCommand actions or bound callers,
 * and results come back through four inner receivers registered in onCreate, which update item
 * status, the pending-download set and the active-download counter. When that counter reaches
 * zero, the current map is saved if it changed and the foreground notification is removed.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements AudioCacheApi for bound callers. Lifecycle callbacks and LocalBroadcastManager
 * deliveries both run on the main thread, so the instance fields below are read and written from
 * that thread.
 */
public class AudioCacheService extends Service implements AudioCacheApi {

    /**
     * Size argument handed to each AudioCacheMap this service creates, so every map made here
     * starts with the same value.
     */
    static int defaultCacheSize() {
       return 1024;
    }

    /**
     * Process-wide table from cache file name to its map, reached through the static accessors
     * below. It stays null until the first non-empty put, and getCacheMap treats null as having no
     * entries. ConcurrentHashMap allows other threads to read and write it without extra locking.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Stores a map under a file name, or removes the entry when cacheMap is null, because
     * ConcurrentHashMap rejects null values. A null or empty file name is ignored.
     */
    public static void putCacheMap(String fileName, AudioCacheMap cacheMap) {
        if (fileName != null && fileName.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(fileName, cacheMap);
                } else {
                    cacheMaps.remove(fileName);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before the table exists, or when nothing is stored
     * under the name.
     */
    public static AudioCacheMap getCacheMap(String fileName) {
        if (fileName != null && fileName.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(fileName);
        }
        else {
            return null;
        }
    }

    /**
     * Sets the flag "notfound_" plus the file name in this service's private preferences. loadFile
     * reads that flag and skips merge loads for the name from then on. apply() writes
     * asynchronously, but the in-memory value is visible at once.
     */
    private static void markNotFound(Context context, String fileName) {
        if (fileName != null && fileName.length() > 0) {
            SharedPreferences sp = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor spe = sp.edit();
                if (spe != null) {
                    spe.putBoolean("notfound_" + fileName, true);
                    spe.apply();
                }
            }
        }
    }

    /**
     * Name of the cache file whose map is currentCache. It is empty until switchCache sets it, and
     * while it is empty selectCache switches with merging.
     */
    private String currentFileName = "";
    /**
     * Names of the file being saved and the file being loaded, empty when idle. startSaver and
     * startLoader refuse a second job for the same name, and the receivers act only on results for
     * the recorded name.
     */
    private String savingFileName, loadingFileName;
    /**
     * Name of a load to run once the running save ends. The saver receiver starts it and clears it
     * on save, cancel or error.
     */
    private String pendingLoadFileName = "";
    /**
     * Millisecond timestamps. lastChangeMillis moves on every status change and on loads, and
     * lastSaveMillis moves only when a save of savingFileName is confirmed. Both start at 0, so
     * nothing counts as unsaved before the first change.
     */
    private long lastChangeMillis, lastSaveMillis;
    /**
     * Keys of downloads this service started or saw start and that have not yet ended. Every
     * removal path turns an empty set back into null.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of downloads holding the foreground notification. It rises once per
     * showForegroundNotification and falls when an own download finishes, is cancelled or fails.
     * It is clamped to 0 whenever it would drop to 0 or below.
     */
    private int activeDownloads;

    private NotificationManager notificationManager;
    /**
     * Built lazily and reused, so progress updates change the same notification instead of
     * creating new ones.
     */
    private NotificationCompat.Builder notificationBuilder;

        /**
         * Receivers for results from the downloader, saver, loader and updater services. They are
         * non-null only between registration in onCreate and onDestroy.
         */
        private FileDownloaderReceiver downloaderReceiver;
        private AudioCacheSaverReceiver saverReceiver;
        private AudioCacheLoaderReceiver loaderReceiver;
        private AudioCacheUpdaterReceiver updaterReceiver;

        android.support.v4.content.LocalBroadcastManager localBroadcastManager;

        /**
         * Optional listener. When it is set, it hears each status change after the local broadcast
         * has gone out.
         */
        private AudioCacheApi.AudioCacheStatusListener statusListener;

        /**
         * Attached to every map this service adopts, so deletions performed by the map become
         * DELETED broadcasts or an ERROR broadcast whose message names the path.
         */
        private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
                @Override
                public final void onDeleteResult(String key, String path, boolean success) {
        if (success) {
        broadcastDeleted(key, path);
        }
        else {
        broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
        }
        }
        };

        /**
         * Map the public methods act on. It starts as a fresh empty map, is replaced by
         * switchCache or by a merge load, and becomes null in onDestroy, which is why most methods
         * check it for null.
         */
        private AudioCacheMap currentCache = new AudioCacheMap(defaultCacheSize(), deleteCallback);

        /**
         * Attached to each map made current. Each status change stamps lastChangeMillis, which
         * makes hasUnsavedChanges true, then sends a STATUS_CHANGE broadcast carrying the status
         * name and the item key.
         */
        private AudioCacheApi.AudioCacheStatusListener broadcastingStatusListener = new AudioCacheApi.AudioCacheStatusListener() {
                @Override
                public final void onStatusChanged(String key, CacheItem.CacheItemStatus status) {
        lastChangeMillis = System.currentTimeMillis();
        Intent intent = new Intent();
        intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.STATUS", status.name());
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
        if (statusListener != null) {
        statusListener.onStatusChanged(key, status);
        }
        }
        };

/**
 * Sets up the broadcast manager, the notification channel and the current map, then registers the
 * four receivers. Each receiver block runs only while its field is null, so a receiver is never
 * registered twice.
 */
@Override
public void onCreate() {
        super.onCreate();

        // Get reference to an instance of local broadcast manager:
        localBroadcastManager =
                android.support.v4.content.LocalBroadcastManager.getInstance(AudioCacheService.this);

        // Get reference to an instance of notification manager:
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Create notification channel:
        // (low importance, no lights or vibration, hidden on the lock screen)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26. The id "audio_cache" must match the id
            // the notification builder uses, or notifications on those versions have no channel.
            CharSequence audioManagerNotificationChannelName = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel audioManagerNotificationChannel = new NotificationChannel("audio_cache", audioManagerNotificationChannelName, importance);
            audioManagerNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            audioManagerNotificationChannel.setShowBadge(false);
            audioManagerNotificationChannel.enableLights(false);
            audioManagerNotificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(audioManagerNotificationChannel);
        }

        // Swaps a null map or the shared EMPTY instance for a private map, so the listener
        // attached next does not land on the shared empty map.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
        }

        currentCache.statusListener = broadcastingStatusListener;

        if (downloaderReceiver == null) {
            // Covers every downloader result that FileDownloaderReceiver handles; an action left
            // out here would never reach it.
            IntentFilter intentFilter = new IntentFilter("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Reset to empty so startSaver's same-name check does not compare against null and
                // a save for any file can start.
                savingFileName = "";
        }
        }

        if (loaderReceiver == null) {
            // LOADED, FILE_NOT_FOUND, CANCELLED and ERROR cover both plain loads and
            // merge-and-delete loads.
            IntentFilter intentFilter = new IntentFilter("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFileName = "";
        }
        }

        if (updaterReceiver == null) {
            // Results of the SET_DOWNLOADED jobs that FileDownloaderReceiver starts for downloads
            // belonging to another cache file.
            IntentFilter intentFilter = new IntentFilter("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
        }
        }
        }

@Override
public void onLowMemory() {
        super.onLowMemory();
        }

@Override
public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        }

/**
 * Unregisters the receivers, saves the current map if it changed, then detaches it. The save must
 * come before currentCache is set to null, because saveCacheFor reads currentCache.
 */
@Override
public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Cleared here so the save started below by saveCurrentCache is not blocked by a save
            // that is still recorded as running. The result of that save is not received, because
            // the saver receiver is already gone.
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveCurrentCache();
        // The map may still be reachable through the static table after this service is gone, so
        // its links back to this instance are cleared.
        if (currentCache != null) {
            currentCache.statusListener = null;
            currentCache.deleteCallback = null;
        }
        currentCache = null;
        super.onDestroy();
        }

/**
 * Always saves currentCache under the given name, whatever map the table held for that name
 * before.
 */
private void saveCacheFor(String fileName) {
        startSaver(fileName, currentCache);
        }

/**
 * Puts the map in the static table before starting AudioCacheSaver, because the intent carries
 * only the file name and the saver finds the map by that name. Nothing happens for a null or empty
 * name, a null map, or a name whose save is already running. ContextCompat starts a foreground
 * service on API 26 and later, and a plain service below that.
 */
private void startSaver(String fileName, AudioCacheMap cacheMap) {
        if (fileName != null && fileName.length() > 0 &&
        cacheMap != null && !fileName.equals(savingFileName)) {
        Intent intent = new Intent(this, AudioCacheSaver.class);
        putCacheMap(fileName, cacheMap);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME", fileName);
        savingFileName = fileName;
        android.support.v4.content.ContextCompat.startForegroundService(this, intent);
        }
        }

        /**
         * Starts AudioCacheLoader unless that name is already loading; results come back to
         * AudioCacheLoaderReceiver. A matching pending load is cleared because it is now running.
         */
        final void startLoader(String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName)) {
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME", fileName);
        loadingFileName = fileName;
        startService(intent);
        if (fileName.equals(pendingLoadFileName)) {
        pendingLoadFileName = "";
        }
        }
        }

        /**
         * Makes the map for fileName current. If the table has no map for the name, a fresh empty
         * map becomes current, is stored under the name, and the loader is started to fill it.
         * Otherwise the stored map is adopted, and with tryLoad its merge is called with the old
         * current map first. For example, if "a" is current and "b" was never stored,
         * switchCache("b", false) leaves "a" behind, makes an empty map for "b" and starts loading
         * "b".
         */
        private void switchCache(String fileName, boolean tryLoad) {
final AudioCacheMap map = getCacheMap(fileName);
        if (map == null) {
        currentCache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
        currentCache.statusListener = broadcastingStatusListener;
        AudioCacheService.putCacheMap(fileName, currentCache);
        startLoader(fileName);
        }
        else {
        // A map left in the table by onDestroy has its callback and listener cleared, so they are
        // attached again on adoption.
        map.deleteCallback = deleteCallback;
        map.statusListener = broadcastingStatusListener;
        if (tryLoad && currentCache != null && map != currentCache) {
        map.merge(currentCache);
        }
        currentCache = map;
        }
        // Set last. AudioCacheLoaderReceiver accepts a plain LOADED result only for the name
        // stored here.
        currentFileName = fileName;
        }

        /**
         * Saves under currentFileName only when a status change or load is newer than the last
         * confirmed save.
         */
        private void saveCurrentCache() {
        if (hasUnsavedChanges()) {
        saveCacheFor(currentFileName);
        }
        }

        /**
         * Tells listeners that a requested URI is already on disk at toPath, so no download was
         * started.
         */
        private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI", fromUri);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * For example, a change at 5000 ms after a save at 4000 ms gives true. A save confirmed at
         * 6000 ms makes it false again until the next change.
         */
        private boolean hasUnsavedChanges() {
        return lastChangeMillis > lastSaveMillis;
        }

        /**
         * Ongoing, shown without a timestamp, and alerting only once. The same builder is reused
         * for progress text, so the last progress set stays on it.
         */
        private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
        }

        /**
         * Every call counts one more active download and posts the notification under a single id.
         * Parallel downloads therefore share one foreground notification.
         */
        private void showForegroundNotification(Notification notification) {
        ++activeDownloads;
        startForeground(R.id.audio_download_notification, notification);
        }

        /**
         * ArraySet ignores a key that is already present, so a later DOWNLOADING result for the
         * same key leaves the set unchanged.
         */
        private void addPendingDownload(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new android.support.v4.util.ArraySet<>();
        }
        pendingDownloads.add(key);
        }

        /**
         * False for a null key or when no downloads are pending.
         */
        final boolean isPending(String key) {
        return pendingDownloads != null && key != null && pendingDownloads.contains(key);
        }

/**
 * Dispatches on the intent action. The intent and its action are used without a null check, so
 * both must be present. START_NOT_STICKY means the system does not restart the service with a null
 * intent after killing it.
 */
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (action.equals("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.action.START")) {
        // nothing to do
        }

        else if (action.equals("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.action.SAVE_CACHE")) {
        // Falls back to the current file when no name is given. If both names are empty,
        // startSaver ignores the call.
        String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME");
        if ((fileName == null || fileName.length() == 0) &&
        currentFileName != null && currentFileName.length() > 0) {
        fileName = currentFileName;
        }
        // ONLY_IF_CHANGED skips the save when nothing has changed since the last confirmed save;
        // without it the save always runs.
        if (!intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges()) {
        saveCacheFor(fileName);
        }
        }

        else if (action.equals("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.action.LOAD_CACHE")) {
        // Same fallback as the save action. An empty result, or a name already loading, is ignored
        // by startLoader.
        String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME");
        if ((fileName == null || fileName.length() == 0) &&
        currentFileName != null && currentFileName.length() > 0) {
        fileName = currentFileName;
        }
        startLoader(fileName);
        }

        else if (action.equals("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.action.SET_ITEM")) {
        // do nothing
        }

        else if (action.equals("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUTOPLAY", false);
            // Optional PendingIntent that FileDownloaderReceiver sends once the file arrives, if
            // AUTOPLAY is set.
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUTOPLAY_INTENT");
            downloadItem(fromUri, overwrite, autoplay, autoplayIntent);
        }

        else if (action.equals("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.action.DELETE")) {
            // The FROM_URI extra doubles as the cache key.
            deleteItem(intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI"));
        }
        return START_NOT_STICKY;
        }

@Override
public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this instance.
        return new ServiceBinder<AudioCacheService>(this);
        }

        /**
         * Returning true asks the system to call onRebind, not onBind, when clients bind again
         * after all have unbound.
         */
        @Override
        public boolean onUnbind(Intent intent) {
        return true;
        }

/**
 * Switches the current map to fileName. The same name does nothing. If no name is current yet,
 * switchCache is called with merging, so items gathered in the initial map are merged into a
 * stored map for fileName. Otherwise the old map is stored and saved under its own name, and the
 * switch happens without merging. A null fileName throws and an empty one does nothing.
 */
public final void selectCache(String fileName) {
        if (fileName.length() > 0) {
        if (currentCache != null) {
        if (fileName.equals(currentFileName)) {
        return;
        }
        else if (currentFileName == null || currentFileName.length() <= 0) {
        switchCache(fileName, true);
        return;
        }
        // Stores the old map first so the saver, and later selections, can find it by name.
        putCacheMap(currentFileName, currentCache);
        saveCacheFor(currentFileName);
        }
        switchCache(fileName, false);
        }
        }

/**
 * Asks AudioCacheLoader to read fileName with MERGE_AND_DELETE, so the loader receiver merges the
 * result into the current map and deletes the file. The request is skipped for the current file
 * and for names flagged as not found. Unlike startLoader, it does not set loadingFileName.
 */
public final void loadFile(String fileName) {
        if (fileName.length() > 0) {
        boolean notFound = false;
        if (fileName.length() > 0) {
        SharedPreferences sp = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
        if (sp != null) {
        notFound = sp.getBoolean("notfound_" + fileName, false);
        }
        }
        if (!notFound && !fileName.equals(currentFileName)) {
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME", fileName);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.MERGE_AND_DELETE", true);
        startService(intent);
        }
        }
        }

/**
 * Empty string when there is no current map.
 */
public final String getCacheDirectory() {
        return (currentCache != null ? currentCache.getDirectory() : "");
        }

/**
 * Sets the map's downloaded flag for the key; with no current map, this and the three setters
 * below do nothing.
 */
public final void setItemFlag(String key, boolean flag) {
        if (currentCache != null) {
        currentCache.setDownloaded(key, flag);
        }
        }

/**
 * Status changes reach broadcastingStatusListener through the map, which may stamp
 * lastChangeMillis.
 */
public final void setItemStatus(String key, CacheItem.CacheItemStatus status) {
        if (currentCache != null) {
        currentCache.setStatus(key, status);
        }
        }

public final void setProgress(String key, int progress) {
        if (currentCache != null) {
        currentCache.setProgress(key, progress);
        }
        }

public final void setProgressAndStatus(String key, int progress, CacheItem.CacheItemStatus status) {
        if (currentCache != null) {
        currentCache.setProgressWithStatus(key, progress, status);
        }
        }

/**
 * Returns true when the key is already pending, when the file is already on disk and
 * forceOverwrite is false, or when a download was started. Returns false when there is no map,
 * when the URI is null or empty, or when ConnectivityChecker reports no connection.
 */
public final boolean downloadItem(String fromUri, boolean forceOverwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPending(fromUri)) {
        return true;
        }
        if (currentCache != null && fromUri != null && fromUri.length() > 0) {
        // An item marked downloaded whose file has vanished falls through and is downloaded again.
        if (!forceOverwrite && currentCache.isDownloaded(fromUri)) {
        String toPath = currentCache.getPath(fromUri);
        if (new File(toPath).exists()) {
        // The item is reset to READY so listeners see it as playable without a download.
        currentCache.setStatus(fromUri, CacheItem.CacheItemStatus.READY);
        broadcastAlreadyInCache(fromUri, toPath);
        return true;
        }
        }
        if (ConnectivityChecker.isConnected()) {
        // QUEUED lets cancelDownload act on the item before the downloader reports DOWNLOADING.
        currentCache.setStatus(fromUri, CacheItem.CacheItemStatus.QUEUED);
        // Creates the cache directory before a path inside it is chosen.
        new File(currentCache.getDirectory()).mkdirs();
        String toPath = currentCache.createPath(fromUri);
        // The new path is stored in the map, and TO_PATH below reads it back from the map.
        currentCache.setPath(fromUri, toPath);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI", fromUri);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TO_PATH", currentCache.getPath(fromUri));
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUTOPLAY", autoplay);
        // Tags the download with the cache it belongs to. FileDownloaderReceiver compares this tag
        // with currentFileName to decide whether a result is "mine".
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUDIO_CACHE_FILENAME", currentFileName);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoplayIntent != null) {
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUTOPLAY_INTENT", autoplayIntent);
        }
        // The downloader is always told not to overwrite, even when forceOverwrite was true.
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        // A response typed text/html is listed as unacceptable, so a page returned instead of
        // audio is not kept.
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        // Each started download raises activeDownloads once here, and one receiver lowers it when
        // the download ends.
        showForegroundNotification(getNotificationBuilder().setContentText("").build());
        startService(intent);
        addPendingDownload(fromUri);
        return true;
        }
        }
        return false;
        }

/**
 * Plain download with no overwrite and no autoplay; it returns downloadItem's result.
 */
public final boolean queueDownload(String fromUri) {
        return downloadItem(fromUri, false, false, null);
        }

/**
 * Sends a CANCEL request only for items that are QUEUED or DOWNLOADING. The outcome arrives as a
 * CANCELLED broadcast handled by FileDownloaderReceiver.
 */
public final void cancelDownload(String fromUri) {
    if (currentCache != null && fromUri != null && fromUri.length() > 0) {
    CacheItem.CacheItemStatus status = currentCache.getStatus(fromUri);
    if (status == CacheItem.CacheItemStatus.QUEUED || status == CacheItem.CacheItemStatus.DOWNLOADING) {
    Intent intent = new Intent("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.action.CANCEL", null,
    getApplicationContext(), FileDownloader.class);
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI", fromUri);
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TIMESTAMP", System.currentTimeMillis());
    intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUDIO_CACHE_FILENAME", currentFileName);
    startService(intent);
    }
    }
    }

/**
 * Returns true when there is a map, the key is non-empty, a connection is reported and the item is
 * marked downloaded, even if its path is empty. The file is removed by FileDeleteTask, and the
 * listener then updates the item and broadcasts the outcome. If the file is already gone, the item
 * is only marked not downloaded and READY, with no broadcast.
 */
public final boolean deleteItem(final String key) {
    if (currentCache != null && key != null && key.length() > 0 && ConnectivityChecker.isConnected()
            && currentCache.isDownloaded(key)) {
    final String toPath = currentCache.getPath(key);
    if (toPath != null && toPath.length() > 0) {
    if (new File(toPath).exists()) {
    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteTaskListener() {
        @Override
        public final void onDeleteFinished(boolean succeeded) {
            if (succeeded) {
            // The flag is cleared and the status set only after the delete succeeds; a failed
            // delete leaves the item marked downloaded.
            currentCache.setDownloaded(key, false);
            currentCache.setStatus(key, CacheItem.CacheItemStatus.READY);
            broadcastDeleted(key, toPath);
            }
            else {
            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, toPath));
            }
        }
    });
    task.execute(toPath);
    } else {
    currentCache.setDownloaded(key, false);
    currentCache.setStatus(key, CacheItem.CacheItemStatus.READY);
    }
    }
    return true;
    }
    return false;
    }

/**
 * Returns CacheItem.empty() instead of null when there is no map.
 */
public final CacheItem getItem(String fromUri) {
        return currentCache != null ? currentCache.findItem(fromUri) : CacheItem.empty();
    }

/**
 * True when the map has any record for the key, whether or not it is downloaded; contains below
 * needs the downloaded flag.
 */
public final boolean isCached(String key) {
        return currentCache != null && currentCache.hasItem(key);
    }

public final boolean contains(String key) {
        return currentCache != null && currentCache.isDownloaded(key);
    }

/**
 * Empty when there is no map; otherwise whatever the map returns for the key.
 */
public final String getCachedFilePath(String key) {
        String result = "";
        if (currentCache != null) {
        result = currentCache.getPath(key);
        }
        return result;
    }

/**
 * Same pattern as getCachedFilePath, but asks the map for its temporary path.
 */
public final String getTempFilePath(String key) {
        String result = "";
        if (currentCache != null) {
        result = currentCache.getTempPath(key);
        }
        return result;
    }

        final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
        }

        final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Generic error with an empty FILE extra. broadcastErrorMessage uses the same action but
         * adds a message and the key.
         */
        final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
        }

        final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI", fromUri);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Used both by deleteCallback and by deleteItem's listener.
         */
        final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI", fromUri);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
        }

        final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILE", fromUri);
        localBroadcastManager.sendBroadcast(intent);
        }

/**
 * Acts on saver results only for the file in savingFileName, so results of other saves are
 * dropped. Each of the three outcomes clears savingFileName and then starts a load waiting in
 * pendingLoadFileName.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME");
            if (fileName != null && fileName.equals(savingFileName)) {
                // Only a confirmed save moves lastSaveMillis. After a cancel or error,
                // hasUnsavedChanges stays true, so a later saveCurrentCache tries again.
                lastSaveMillis = System.currentTimeMillis();
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME", fileName);
                localBroadcastManager.sendBroadcast(broadcastIntent);
                savingFileName = "";
                if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                    startLoader(pendingLoadFileName);
                    // Cleared here as well, because startLoader leaves it set when the same name
                    // is already loading.
                    pendingLoadFileName = "";
                }
            }
        }
        else {
            if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastCancelled(fileName);
                    savingFileName = "";
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        startLoader(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            }
            else {
                if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                    String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME");
                    if (fileName != null && fileName.equals(savingFileName)) {
                        broadcastError();
                        savingFileName = "";
                        if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                            startLoader(pendingLoadFileName);
                            pendingLoadFileName = "";
                        }
                    }
                }
            }
        }
    }
}

/**
 * Handles downloader results. A result is applied to the current map when it was tagged with the
 * current file name, or when the current map already holds the key. A finished download tagged
 * with another file is also passed to AudioCacheUpdater, which records it in that file's map.
 */
public class FileDownloaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUDIO_CACHE_FILENAME");
        // true when the download was started for the cache that is currently selected
        boolean mine = false;
        if (fileName != null && fileName.equals(currentFileName)) {
            mine = true;
        }
        if ("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI");
            // A result for another cache is still applied here when the current map holds the same
            // key.
            if (fromUri != null && fromUri.length() > 0 && (mine || currentCache.hasItem(fromUri))) {
                String toPath = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TO_PATH");
                currentCache.setStatus(fromUri, CacheItem.CacheItemStatus.DOWNLOADING);
                // Covers downloads started before this service recorded them, such as those begun
                // while another cache was current.
                addPendingDownload(fromUri);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.DOWNLOADING");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI", fromUri);
                broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TO_PATH", toPath);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
        }
        if ("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && (mine || currentCache.hasItem(fromUri))) {
                String toPath = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TO_PATH");
                currentCache.setDownloaded(fromUri, true);
                currentCache.setStatus(fromUri, CacheItem.CacheItemStatus.DOWNLOADED);
                // The PendingIntent fires only when the original request asked for autoplay and
                // supplied one; a cancelled PendingIntent is skipped.
                if (intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUTOPLAY", false)) {
                    PendingIntent autoplayIntent = intent.getParcelableExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUTOPLAY_INTENT");
                    if (autoplayIntent != null) {
                        try {
                            autoplayIntent.send();
                        } catch (PendingIntent.CanceledException cx) {
                            // ignored
                        }
                    }
                }
                // Computed before the key is removed, because isPending would be false afterwards.
                boolean wereOwnDownloadsInProgress = mine || isPending(fromUri);
                if (pendingDownloads != null) {
                    pendingDownloads.remove(fromUri);
                    if (pendingDownloads.isEmpty()) {
                        pendingDownloads = null;
                    }
                }
                broadcastDownloaded(fromUri, toPath);
                // When the last own download ends, the map is saved if it changed and the
                // foreground notification is removed. The counter is clamped at 0, so extra
                // results cannot push it negative.
                if (wereOwnDownloadsInProgress) {
                    --activeDownloads;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
            }
            // Runs even when the branch above also updated the current map, so a key present in
            // both maps is recorded in each.
            if (!mine) {
                // the download belongs to another cache file: let the updater record it there
                String toPath = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TO_PATH");
                if (fileName != null && !fileName.isEmpty() && fromUri != null && !fromUri.isEmpty() && toPath != null && !toPath.isEmpty()) {
                    Intent setDownloadedIntent = new Intent("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                    if (intent != null) {
                        // Copies all downloader extras, such as AUTOPLAY and AUTOPLAY_INTENT, into
                        // the updater request before the key, path and cache name are set
                        // explicitly.
                        setDownloadedIntent.putExtras(intent.getExtras());
                    }
                    setDownloadedIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUDIO_CACHE_FILENAME", fileName);
                    setDownloadedIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.KEY", fromUri);
                    setDownloadedIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.PATH", toPath);
                    android.support.v4.content.ContextCompat.startForegroundService(AudioCacheService.this, setDownloadedIntent);
                }
            }
        } else {
            if ("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (mine || currentCache.hasItem(fromUri))) {
                    // Progress counts in bytes; both default to 0 when the downloader omits them.
                    long downloaded = intent.getLongExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TOTAL_BYTES", 0);
                    String toPath = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.TO_PATH");
                    if (toPath == null) {
                        toPath = "";
                    } else {
                        // Keeps only the file name for the notification text. For example,
                        // "/a/b/x.mp3" becomes "x.mp3", "C:\x.mp3" falls back to the backslash and
                        // also becomes "x.mp3", and "x.mp3" stays as it is.
                        int lastSlash = toPath.lastIndexOf('/');
                        if (lastSlash < 0) {
                            lastSlash = toPath.lastIndexOf('\\');
                        }
                        if (lastSlash >= 0) {
                            toPath = toPath.substring(lastSlash + 1);
                        }
                    }
                    Notification notification = getNotificationBuilder()
                        .setContentText(toPath)
                        .setProgress((int)total, (int)downloaded, false)
                        .build();
                    // Uses the same id as startForeground, so the foreground notification itself
                    // shows the progress.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else {
                if ("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.CANCELLED".equals(action)) {
                    String fromUri = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && (mine || currentCache.hasItem(fromUri))) {
                        // The status is set for every accepted cancel, but the counter and pending
                        // set change only for own downloads.
                        currentCache.setStatus(fromUri, CacheItem.CacheItemStatus.CANCELLED);
                        if (mine || isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            --activeDownloads;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                } else {
                    if ("com.velnovex.DangdutMP3Terbaru2020Offline.FileDownloader.broadcast.ERROR".equals(action)) {
                        String fromUri = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0 && (mine || currentCache.hasItem(fromUri))) {
                            currentCache.setStatus(fromUri, CacheItem.CacheItemStatus.ERROR);
                            String errorMessage = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.ERROR_MESSAGE");
                            // With a message, listeners get it together with the key. Without one,
                            // they get the generic error, whose FILE extra is empty.
                            if (errorMessage != null && errorMessage.length() > 0) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCache.broadcast.ERROR");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.ERROR_MESSAGE", errorMessage);
                                broadcastIntent.putExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILE", fromUri);
                                localBroadcastManager.sendBroadcast(broadcastIntent);
                            } else {
                                broadcastError();
                            }
                            if (mine || isPending(fromUri)) {
                                if (pendingDownloads != null) {
                                    pendingDownloads.remove(fromUri);
                                    if (pendingDownloads.isEmpty()) {
                                        pendingDownloads = null;
                                    }
                                }
                                --activeDownloads;
                                if (activeDownloads <= 0) {
                                    activeDownloads = 0;
                                    saveCurrentCache();
                                    stopForeground(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Handles two kinds of loader results. Plain loads, started by startLoader and tracked by
 * loadingFileName, feed the selected cache. Merge-and-delete loads, started by loadFile, fold
 * another cache file into the current map and then remove that file.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME");
            if (fileName != null && fileName.length() > 0) {
                if (intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.MERGE_AND_DELETE", false)) {
                    // merge the loaded cache into the current one, then delete its file
                    boolean done = false;
                    // The loaded map, found in the static table by its file name, takes over. Its
                    // merge is called with the old current map, it becomes current under
                    // currentFileName, its file is deleted, the name is flagged as not found, and
                    // its table entry is removed.
                    if (fileName.length() > 0 && !fileName.equals(currentFileName)) {
                        AudioCacheMap map = getCacheMap(fileName);
                        if (map != null) {
                            map.deleteCallback = deleteCallback;
                            map.statusListener = broadcastingStatusListener;
                            if (map != currentCache && currentCache != null) {
                                map.merge(currentCache);
                            }
                            currentCache = map;
                            // Stored under the current name, not the loaded one, because the
                            // loaded file is about to be deleted.
                            putCacheMap(currentFileName, currentCache);
                            // getFileStreamPath resolves the name inside the app's private files
                            // directory.
                            final File file = getFileStreamPath(fileName);
                            final String toPath = file.getAbsolutePath();
                            if (file.exists()) {
                                FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteTaskListener() {
                                    @Override
                                    public final void onDeleteFinished(boolean succeeded) { }
                                });
                                task.execute(toPath);
                            }
                            // The flag stops loadFile from merging this name again, whatever the
                            // outcome of the deletion.
                            markNotFound(AudioCacheService.this, fileName);
                            if (fileName != null && fileName.length() > 0 && cacheMaps != null) {
                                cacheMaps.remove(fileName);
                            }
                            done = true;
                        }
                    }
                    if (done) {
                        // Marks the merged map as unsaved, so the next saveCurrentCache writes it
                        // under currentFileName.
                        lastChangeMillis = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                    }
                }
                else {
                    // A plain result is used only if this file is still selected. switchCache then
                    // adopts the loaded map and merges into it whatever the placeholder map
                    // gathered meanwhile. Otherwise the result is ignored and loadingFileName is
                    // left as it is.
                    if (fileName.equals(currentFileName)) {
                        switchCache(fileName, true);
                        if (fileName.equals(pendingLoadFileName)) {
                            pendingLoadFileName = "";
                        }
                        lastChangeMillis = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        loadingFileName = "";
                    }
                }
            }
        }
        else {
            if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME");
                // Only the cancel for the load in progress is reported.
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            }
            else {
                if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                    String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME");
                    // A missing file in a merge load is only flagged, so loadFile will not ask for
                    // it again; a missing file in a plain load is reported as an error.
                    if (intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.MERGE_AND_DELETE", false)) {
                        markNotFound(AudioCacheService.this, fileName);
                    }
                    else {
                        if (fileName != null && fileName.equals(loadingFileName)) {
                            broadcastError();
                            loadingFileName = "";
                        }
                    }
                }
                else {
                    if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                        String fileName = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.FILENAME");
                        // Errors from merge loads are dropped without a broadcast.
                        if (!intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.MERGE_AND_DELETE", false)) {
                            if (fileName != null && fileName.equals(loadingFileName)) {
                                broadcastError();
                                loadingFileName = "";
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Handles results of SET_DOWNLOADED jobs that FileDownloaderReceiver starts for downloads tagged
 * with another cache file. A successful save fires any autoplay PendingIntent and always
 * broadcasts DOWNLOADED. Each outcome releases a pending key, lowering the active count and, at
 * zero, saving and removing the notification.
 */
public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
            String key = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.KEY");
            if (key != null && key.length() > 0) {
                String path = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.PATH");
                if (intent.getBooleanExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUTOPLAY", false)) {
                    PendingIntent autoplayIntent = intent.getParcelableExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.AUTOPLAY_INTENT");
                    if (autoplayIntent != null) {
                        try {
                            autoplayIntent.send();
                        } catch (PendingIntent.CanceledException cx) {
                            // ignored
                        }
                    }
                }
                // The DOWNLOADED broadcast goes out in both branches; only a pending key also
                // changes the counter.
                if (isPending(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    broadcastDownloaded(key, path);
                    --activeDownloads;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
                else {
                    broadcastDownloaded(key, path);
                }
            }
        }
        else {
            if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.KEY");
                // Cancels and errors for keys that were never pending are ignored.
                if (key != null && key.length() > 0 && isPending(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    --activeDownloads;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
            }
            else {
                if ("com.velnovex.DangdutMP3Terbaru2020Offline.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                    String key = intent.getStringExtra("com.velnovex.DangdutMP3Terbaru2020Offline.extra.KEY");
                    if (key != null && key.length() > 0 && isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        --activeDownloads;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
}
