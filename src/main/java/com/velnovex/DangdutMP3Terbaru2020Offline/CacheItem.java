package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * One entry of an AudioCacheMap: where the audio of a source URI is kept, and how far it got.
 */
final class CacheItem {

    enum CacheItemStatus { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    String path = "";
    boolean downloaded;
    CacheItemStatus status = CacheItemStatus.READY;
    int progress;

    /**
     * A new item that belongs to no map, as given for unknown keys.
     */
    static CacheItem empty() {
        return new CacheItem();
    }
}
