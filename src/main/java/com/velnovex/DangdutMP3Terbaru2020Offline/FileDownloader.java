package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, through TO_PATH + ".tmp". Results go out
 * as local broadcasts that carry FROM_URI and AUDIO_CACHE_FILENAME. CANCEL is acted on in
 * onStartCommand, so it reaches a download that is queued or running.
 */
public class FileDownloader extends IntentService {
    private static final String PREFIX = "com.velnovex.DangdutMP3Terbaru2020Offline.";
    private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
    private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
    private static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";
    private static final String EXTRA_TO_PATH = PREFIX + "extra.TO_PATH";
    private static final String EXTRA_AUDIO_CACHE_FILENAME = PREFIX + "extra.AUDIO_CACHE_FILENAME";

    /**
     * Progress is broadcast at most this often, and once more when the download ends.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 250;

    /**
     * URIs that a CANCEL names. Each stays until that CANCEL's own turn in the queue, so every
     * download of the URI queued before it is cancelled too.
     */
    private final Set<String> cancelledUris = ConcurrentHashMap.newKeySet();

    private LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            if (fromUri != null) {
                cancelledUris.add(fromUri);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelledUris.remove(fromUri);
            return;
        }
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        File target = new File(toPath);
        if (!intent.getBooleanExtra(PREFIX + "extra.OVERWRITE", false) && target.exists()) {
            broadcastDownloaded(intent);
            return;
        }
        if (cancelledUris.contains(fromUri)) {
            broadcastManager.sendBroadcast(result(intent, "CANCELLED", null));
            return;
        }
        broadcastManager.sendBroadcast(result(intent, "DOWNLOADING", toPath));
        File temp = new File(toPath + ".tmp");
        try {
            if (download(intent, fromUri, toPath, temp)) {
                if ((target.exists() && !target.delete()) || !temp.renameTo(target)) {
                    throw new IOException("Unable to rename " + temp + " to " + target);
                }
                broadcastDownloaded(intent);
            } else {
                temp.delete();
                broadcastManager.sendBroadcast(result(intent, "CANCELLED", null));
            }
        } catch (IOException e) {
            temp.delete();
            broadcastManager.sendBroadcast(result(intent, "ERROR", null).putExtra(PREFIX + "extra.ERROR_MESSAGE", e.getMessage()));
        }
    }

    /**
     * Writes the answer to temp. Returns false when a CANCEL for fromUri came in meanwhile.
     */
    private boolean download(Intent intent, String fromUri, String toPath, File temp) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            String accept = intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + fromUri);
            }
            String contentType = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
            if (contentType != null && unacceptable != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
                if (unacceptable.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
                }
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            long lastProgressMillis = 0;
            byte[] buffer = new byte[16384];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    if (cancelledUris.contains(fromUri)) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastProgressMillis >= PROGRESS_INTERVAL_MILLIS) {
                        lastProgressMillis = now;
                        broadcastProgress(intent, toPath, done, total);
                    }
                }
            }
            broadcastProgress(intent, toPath, done, total);
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A result broadcast: the name after "FileDownloader.broadcast.", with FROM_URI,
     * AUDIO_CACHE_FILENAME and, where given, TO_PATH.
     */
    private Intent result(Intent request, String name, String toPath) {
        Intent result = new Intent(BROADCAST + name);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FROM_URI, request.getStringExtra(EXTRA_FROM_URI));
        result.putExtra(EXTRA_AUDIO_CACHE_FILENAME, request.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME));
        if (toPath != null) {
            result.putExtra(EXTRA_TO_PATH, toPath);
        }
        return result;
    }

    private void broadcastProgress(Intent request, String toPath, long done, long total) {
        broadcastManager.sendBroadcast(result(request, "PROGRESS", toPath)
                .putExtra(PREFIX + "extra.PROGRESS_BYTES", done)
                .putExtra(PREFIX + "extra.TOTAL_BYTES", total));
    }

    private void broadcastDownloaded(Intent request) {
        broadcastManager.sendBroadcast(result(request, "DOWNLOADED", null).putExtras(request));
    }
}
