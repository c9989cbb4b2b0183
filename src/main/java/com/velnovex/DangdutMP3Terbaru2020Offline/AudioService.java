/*
 * Plays one audio file at a time as a started foreground service. Each PLAY intent releases any
 * previous MediaPlayer and posts an ongoing notification on the audio_player channel. The
 * notification is titled with the track and shows the title of the last reported playlist. The
 * service then prepares and starts a new player on the intent's file path. Playlist managers write
 * the static playlist field through onPlaylistLoaded and onPlaylistExpanded, and the service reads
 * it only when building the notification. The foreground state ends when playback completes or
 * loading fails, and onDestroy releases the player.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * The player: plays the file that a PLAY intent names, in the foreground. The playlist managers
 * report each playlist they load or expand to it.
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.velnovex.DangdutMP3Terbaru2020Offline.AudioService.action.PLAY";
    static final String EXTRA_TITLE = "com.velnovex.DangdutMP3Terbaru2020Offline.extra.TITLE";
    private static final int NOTIFICATION_ID = 1;

    /** The playlist last reported by a playlist manager. */
    static volatile Playlist playlist;

    MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O (API 26). Creating the channel again
        // with the same id is allowed, so doing it in every onCreate needs no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("audio_player",
                    getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * PLAY: the intent's data is the file, EXTRA_TITLE the track's title.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            // Releasing first means a new PLAY stops the track already playing instead of leaving
            // two players.
            release();
            // The volatile field is read once, so the notification uses a single value even if a
            // manager replaces the playlist meanwhile.
            Playlist current = playlist;
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "audio_player")
                    .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                    .setContentText(current != null ? current.title : null)
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setOngoing(true)
                    .build());
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On completion only the notification is removed; the finished player stays
                    // until the next PLAY or onDestroy releases it.
                    stopForeground(true);
                }
            });
            try {
                // The file URI built by Audioplayer.playTrack is turned back into a path here. A
                // missing or unreadable file makes setDataSource or prepare throw IOException,
                // which is handled below.
                player.setDataSource(intent.getData().getPath());
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
                release();
                stopForeground(true);
            }
        }
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // its process is killed.
        return START_NOT_STICKY;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
