package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.net.Uri;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of one audio cache by key (the source URI), at most size of them. Adding past that
 * drops the least recently used item and deletes its downloaded file. The saver, loader and
 * updater services keep a map in a private file through write and read.
 */
class AudioCacheMap {

    /**
     * Placeholder for "no map".
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Told the result of deleting the file of an item that was dropped from a full map.
     */
    interface DeleteCallback {
        void onDeleteResult(String key, String path, boolean success);
    }

    public AudioCacheApi.AudioCacheStatusListener statusListener;
    public DeleteCallback deleteCallback;

    private final int size;
    private final LinkedHashMap<String, CacheItem> items;

    AudioCacheMap(int size, DeleteCallback deleteCallback) {
        this.size = size;
        this.deleteCallback = deleteCallback;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= AudioCacheMap.this.size) {
                    return false;
                }
                if (eldest.getValue().downloaded && eldest.getValue().path.length() > 0) {
                    deleteFile(eldest.getKey(), eldest.getValue().path);
                }
                return true;
            }
        };
    }

    private void deleteFile(final String key, final String path) {
        new FileDeleteTask(new FileDeleteTask.DeleteTaskListener() {
            @Override
            public void onDeleteFinished(boolean succeeded) {
                DeleteCallback callback = deleteCallback;
                if (callback != null) {
                    callback.onDeleteResult(key, path, succeeded);
                }
            }
        }).execute(path);
    }

    /**
     * The item of key, created when the map has none.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = CacheItem.empty();
            items.put(key, item);
        }
        return item;
    }

    synchronized CacheItem findItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    boolean isDownloaded(String key) {
        return findItem(key).downloaded;
    }

    String getPath(String key) {
        return findItem(key).path;
    }

    /**
     * The file that FileDownloader writes before renaming it to the path.
     */
    String getTempPath(String key) {
        return getPath(key) + ".tmp";
    }

    CacheItem.CacheItemStatus getStatus(String key) {
        return findItem(key).status;
    }

    synchronized void setPath(String key, String path) {
        item(key).path = path;
    }

    synchronized void setDownloaded(String key, boolean downloaded) {
        item(key).downloaded = downloaded;
    }

    synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    void setStatus(String key, CacheItem.CacheItemStatus status) {
        setProgressWithStatus(key, findItem(key).progress, status);
    }

    void setProgressWithStatus(String key, int progress, CacheItem.CacheItemStatus status) {
        boolean changed;
        synchronized (this) {
            CacheItem item = item(key);
            item.progress = progress;
            changed = item.status != status;
            item.status = status;
        }
        AudioCacheApi.AudioCacheStatusListener listener = statusListener;
        if (changed && listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    /**
     * The public Music directory, where the cached files are kept.
     */
    String getDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    }

    /**
     * A path in the directory named after the key's last path segment. Where another key already
     * has that path, a number is put in front of the name.
     */
    synchronized String createPath(String key) {
        String name = Uri.parse(key).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "audio";
        }
        String path = new File(getDirectory(), name).getAbsolutePath();
        for (int i = 1; isPathOfOtherKey(key, path); i++) {
            path = new File(getDirectory(), i + "_" + name).getAbsolutePath();
        }
        return path;
    }

    private boolean isPathOfOtherKey(String key, String path) {
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            if (!entry.getKey().equals(key) && entry.getValue().path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the items of other that this map lacks. Where both hold a key, other's item replaces
     * this one only when it is downloaded and this one is not.
     */
    void merge(AudioCacheMap other) {
        List<Map.Entry<String, CacheItem>> entries;
        synchronized (other) {
            entries = new ArrayList<>(other.items.entrySet());
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                CacheItem mine = items.get(entry.getKey());
                if (mine == null || (!mine.downloaded && entry.getValue().downloaded)) {
                    items.put(entry.getKey(), copy(entry.getValue()));
                }
            }
        }
    }

    private static CacheItem copy(CacheItem source) {
        CacheItem item = CacheItem.empty();
        item.path = source.path;
        item.downloaded = source.downloaded;
        item.status = source.status;
        item.progress = source.progress;
        return item;
    }

    /**
     * Writes the number of items, then each key and item, least recently used first.
     */
    synchronized void write(OutputStream outputStream) throws IOException {
        DataOutputStream out = new DataOutputStream(outputStream);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeBoolean(item.downloaded);
            out.writeUTF(item.status.name());
            out.writeInt(item.progress);
        }
        out.flush();
    }

    /**
     * Adds the items that write wrote, keeping their order of use.
     */
    synchronized void read(InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = item(in.readUTF());
            item.path = in.readUTF();
            item.downloaded = in.readBoolean();
            try {
                item.status = CacheItem.CacheItemStatus.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
            item.progress = in.readInt();
        }
    }
}
