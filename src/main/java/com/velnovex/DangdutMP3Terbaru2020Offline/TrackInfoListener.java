package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * Told the tags that a TrackInfoTask read, or null where the file has none.
 */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
