package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * Where a resolved item can be played.
 */
class ResolvedTrack {
    /** The local file to play. */
    final String path;

    ResolvedTrack(String path) {
        this.path = path;
    }
}
