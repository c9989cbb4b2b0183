package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * What AudioCacheService offers its clients besides its intents and broadcasts.
 */
interface AudioCacheApi {

    /**
     * Told of every status change of a cached item.
     */
    interface AudioCacheStatusListener {
        void onStatusChanged(String key, CacheItem.CacheItemStatus status);
    }
}
