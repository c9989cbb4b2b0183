/*
 * Marks one key as downloaded in a named cache and writes that cache back to its private file,
 * running in the foreground. onHandleIntent accepts only the SET_DOWNLOADED action. It uses the
 * map registered with AudioCacheService when there is one. Otherwise it reads the file into a new
 * map, or starts from an empty map when the file does not exist. It then sets the key's path,
 * downloaded flag and DOWNLOADED status, saves, and broadcasts SAVED with all the request's
 * extras, or ERROR with only the key.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a finished download in the cache file AUDIO_CACHE_FILENAME when that cache is no
 * longer the selected one. It is started as a foreground service, so it goes to the foreground
 * at once.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String PREFIX = "com.velnovex.DangdutMP3Terbaru2020Offline.";
    private static final String EXTRA_KEY = PREFIX + "extra.KEY";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheSaver.showForegroundNotification(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !(PREFIX + "AudioCacheUpdater.action.SET_DOWNLOADED").equals(intent.getAction())) {
            return;
        }
        // The cache file name comes from the AUDIO_CACHE_FILENAME extra, and the key names the
        // item within that cache.
        String fileName = intent.getStringExtra(PREFIX + "extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA_KEY);
        Intent broadcast;
        try {
            AudioCacheMap map = AudioCacheService.getCacheMap(fileName);
            if (map == null) {
                // A new map has no delete callback, so when it is full, the files of dropped items
                // are deleted without anyone being told.
                map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                try (InputStream in = openFileInput(fileName)) {
                    map.read(in);
                } catch (FileNotFoundException e) {
                    // a new cache file
                }
            }
            // setPath, setDownloaded and setStatus each create the item when it is absent.
            // setStatus keeps the item's progress and calls the status listener only when the
            // status actually changes.
            map.setPath(key, intent.getStringExtra(PREFIX + "extra.PATH"));
            map.setDownloaded(key, true);
            map.setStatus(key, CacheItem.CacheItemStatus.DOWNLOADED);
            // write always emits every entry, so the whole map is rewritten, not just this one
            // item.
            try (OutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE)) {
                map.write(out);
            }
            broadcast = new Intent(PREFIX + "AudioCacheUpdater.broadcast.SAVED");
            // Copying all extras gives receivers the key, path and file name that the request
            // carried.
            broadcast.putExtras(intent);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast = new Intent(PREFIX + "AudioCacheUpdater.broadcast.ERROR");
            broadcast.putExtra(EXTRA_KEY, key);
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
