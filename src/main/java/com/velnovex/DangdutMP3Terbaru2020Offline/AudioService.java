package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The player. The playlist managers report each playlist they load or expand to it.
 */
public class AudioService extends Service {

    /** The playlist last reported by a playlist manager. */
    private static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
