package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A player screen's playlist and its tracks.
 */
class Playlist {
    String id;
    String title;
    String description;
    String author;
    String artwork;
    String link;
    String category;
    String subtitle;
    List<AudioItem> items = new ArrayList<>();

    /**
     * Keeps a playlist in an app private file: a header with the time of saving, then the
     * playlist. load reads the header alone, so a manager can judge the file's age before
     * getPlaylist reads the rest. Setting the state to CANCELLED stops either.
     */
    static class PlaylistFileStore {
        enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /** Marks the start of a playlist file. */
        private static final int MAGIC = 0x504c5331;

        long timestamp;
        volatile LoadState state = LoadState.PENDING;
        private Playlist playlist;
        private DataInputStream in;

        PlaylistFileStore() {
        }

        PlaylistFileStore(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Opens the file and reads its header. A missing file throws FileNotFoundException; a
         * header that can't be read sets FAILED.
         */
        void load(Context context, String fileName) throws IOException {
            if (isCancelled()) {
                return;
            }
            state = LoadState.RUNNING;
            in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
            try {
                if (in.readInt() != MAGIC) {
                    throw new IOException(fileName + " is no playlist file");
                }
                timestamp = in.readLong();
            } catch (IOException e) {
                close();
                state = LoadState.FAILED;
            }
        }

        /**
         * Reads the playlist after the header and closes the file. Gives null once cancelled.
         */
        Playlist getPlaylist(Context context) throws IOException {
            try {
                Playlist read = new Playlist();
                read.id = readString(in);
                read.title = readString(in);
                read.description = readString(in);
                read.author = readString(in);
                read.artwork = readString(in);
                read.link = readString(in);
                read.category = readString(in);
                read.subtitle = readString(in);
                for (int count = in.readInt(); count > 0; count--) {
                    if (isCancelled()) {
                        return null;
                    }
                    read.items.add(new AudioItem(in.readUTF(), readString(in), readString(in), readString(in)));
                }
                state = LoadState.DONE;
                return read;
            } finally {
                close();
            }
        }

        /**
         * Writes the header, stamped now, and the playlist. A cancel part way through throws.
         */
        void save(Context context, String fileName) throws IOException {
            state = LoadState.RUNNING;
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    context.openFileOutput(fileName, Context.MODE_PRIVATE)))) {
                out.writeInt(MAGIC);
                out.writeLong(System.currentTimeMillis());
                writeString(out, playlist.id);
                writeString(out, playlist.title);
                writeString(out, playlist.description);
                writeString(out, playlist.author);
                writeString(out, playlist.artwork);
                writeString(out, playlist.link);
                writeString(out, playlist.category);
                writeString(out, playlist.subtitle);
                out.writeInt(playlist.items.size());
                for (AudioItem item : playlist.items) {
                    if (isCancelled()) {
                        throw new InterruptedIOException("Saving " + fileName + " was cancelled");
                    }
                    out.writeUTF(item.location);
                    writeString(out, item.title);
                    writeString(out, item.description);
                    writeString(out, item.type);
                }
            }
            state = LoadState.DONE;
        }

        private void close() throws IOException {
            if (in != null) {
                in.close();
                in = null;
            }
        }

        private static String readString(DataInputStream in) throws IOException {
            return in.readBoolean() ? in.readUTF() : null;
        }

        private static void writeString(DataOutputStream out, String value) throws IOException {
            out.writeBoolean(value != null);
            if (value != null) {
                out.writeUTF(value);
            }
        }

        boolean isPending() {
            return state == LoadState.PENDING;
        }

        boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        boolean isFailed() {
            return state == LoadState.FAILED;
        }
    }

    /**
     * Builds a playlist from a screen's string arrays, one track per files entry.
     */
    static class PlaylistExpander {
        String description;
        String author;
        String artwork;
        String link;
        String category;
        String subtitle;
        private final Playlist playlist = new Playlist();
        private volatile PlaylistFileStore.LoadState state = PlaylistFileStore.LoadState.PENDING;

        PlaylistExpander(String id, String title) {
            playlist.id = id;
            playlist.title = title;
        }

        PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (!isCancelled()) {
                state = PlaylistFileStore.LoadState.RUNNING;
            }
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
            }
            return this;
        }

        /**
         * The playlist with this expander's fields, or null once cancelled.
         */
        Playlist build() {
            if (isCancelled()) {
                return null;
            }
            playlist.description = description;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.link = link;
            playlist.category = category;
            playlist.subtitle = subtitle;
            state = PlaylistFileStore.LoadState.DONE;
            return playlist;
        }

        void cancel() {
            state = PlaylistFileStore.LoadState.CANCELLED;
        }

        boolean isCancelled() {
            return state == PlaylistFileStore.LoadState.CANCELLED;
        }

        boolean isPending() {
            return state == PlaylistFileStore.LoadState.PENDING;
        }

        boolean isRunning() {
            return state == PlaylistFileStore.LoadState.RUNNING;
        }
    }
}
