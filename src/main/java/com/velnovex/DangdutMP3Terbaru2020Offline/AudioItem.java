package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.net.Uri;

/**
 * One track of a playlist, from one entry of a screen's files, titles, descriptions and track
 * types arrays.
 */
class AudioItem {
    final String location;
    final String title;
    final String description;
    final String type;
    /** The last path segment of the location. */
    final String name;

    AudioItem(String location, String title, String description, String type) {
        this.location = location;
        this.title = title;
        this.description = description;
        this.type = type;
        name = Uri.parse(location).getLastPathSegment();
    }
}
