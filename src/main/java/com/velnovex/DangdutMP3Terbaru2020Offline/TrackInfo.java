package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * The tags of an audio file.
 */
class TrackInfo {
    String title;
    String artist;
    String album;
    String genre;
    String year;
}
