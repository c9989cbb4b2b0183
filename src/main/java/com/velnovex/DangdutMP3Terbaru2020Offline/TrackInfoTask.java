/*
 * Reads the tags of one local audio file on a background thread and reports the result on the main
 * thread. doInBackground sets the shared failed flag when the file can't be read. onPostExecute
 * reads that flag to pick between the error Runnable and the listener.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of a local audio file off the main thread. On the main thread it then hands
 * them to its listener, or runs its error Runnable where the file can't be read.
 */
class TrackInfoTask extends AsyncTask<String, Void, TrackInfo> {

    private final TrackInfoListener listener;
    private final Runnable onError;
    /**
     * Volatile because doInBackground writes it on the worker thread and onPostExecute reads it on
     * the main thread. It tells a read failure apart from an untagged file, since both return
     * null.
     */
    private volatile boolean failed;

    TrackInfoTask(TrackInfoListener listener, Runnable onError) {
        this.listener = listener;
        this.onError = onError;
    }

    @Override
    protected TrackInfo doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first path is read. A RuntimeException thrown here is caught below and sets
            // failed.
            retriever.setDataSource(paths[0]);
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // A file with just a year tag still counts as tagged and returns its info.
            boolean tagged = info.title != null || info.artist != null || info.album != null
                    || info.genre != null || info.year != null;
            return tagged ? info : null;
        } catch (RuntimeException e) {
            failed = true;
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // The listener gets null only for a readable file that has no tags.
        if (failed) {
            onError.run();
        } else {
            listener.onTrackInfo(info);
        }
    }
}
