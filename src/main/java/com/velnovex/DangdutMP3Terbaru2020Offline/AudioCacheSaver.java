/*
 * Saves an in-memory audio cache map to a private app file and reports the result by local
 * broadcast. onStartCommand puts the service in the foreground before the base class queues the
 * intent. onHandleIntent then runs on the worker thread: it looks up the map registered with
 * AudioCacheService under the intent's file name, writes it with AudioCacheMap.write, and sends an
 * action ending in SAVED or ERROR with the file name. showForegroundNotification is shared with
 * AudioCacheUpdater.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the cache map registered under FILENAME to the app's private file of that name. It is
 * started as a foreground service, so it goes to the foreground at once.
 */
public class AudioCacheSaver extends IntentService {
    private static final String PREFIX = "com.velnovex.DangdutMP3Terbaru2020Offline.";
    private static final String EXTRA_FILENAME = PREFIX + "extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * The foreground notification of the audio cache's helper services, on AudioCacheService's
     * channel.
     */
    static void showForegroundNotification(Service service) {
        // Both helper services post under this same notification id and the audio_cache channel.
        service.startForeground(R.id.audio_download_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread for every start, so the service is in the
        // foreground before its intent is handled.
        showForegroundNotification(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCacheMap(fileName);
        // Starting from ERROR means a missing map and a failed write both report ERROR.
        String result = "ERROR";
        if (map != null) {
            // MODE_PRIVATE replaces any earlier contents of the file instead of appending to them.
            try (OutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE)) {
                map.write(out);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(PREFIX + "AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
