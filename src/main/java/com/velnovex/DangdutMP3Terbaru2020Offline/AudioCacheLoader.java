/*
 * Loads a saved audio cache map from a private app file on the IntentService worker thread and
 * announces the outcome by local broadcast. onHandleIntent reads the file into a new AudioCacheMap
 * sized by AudioCacheService.defaultCacheSize and hands it to AudioCacheService under the same
 * file name. It then sends an action ending in LOADED, FILE_NOT_FOUND or ERROR, with the file name
 * and the request's merge flag.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's private file FILENAME into a new cache map and registers it under that name
 * with AudioCacheService.
 */
public class AudioCacheLoader extends IntentService {
    private static final String PREFIX = "com.velnovex.DangdutMP3Terbaru2020Offline.";
    private static final String EXTRA_FILENAME = PREFIX + "extra.FILENAME";
    private static final String EXTRA_MERGE_AND_DELETE = PREFIX + "extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        String result;
        // FileNotFoundException is caught before the wider IOException, so a missing file reports
        // FILE_NOT_FOUND rather than ERROR.
        try (InputStream in = openFileInput(fileName)) {
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            map.read(in);
            // The map is registered only after read returns, so a read that throws partway
            // registers nothing.
            AudioCacheService.putCacheMap(fileName, map);
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent(PREFIX + "AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        // The merge flag is passed back unchanged, defaulting to false, so the receiver gets the
        // request's flag together with the result.
        broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
