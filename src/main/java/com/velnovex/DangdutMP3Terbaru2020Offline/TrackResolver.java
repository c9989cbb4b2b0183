package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Gets an item's audio into the offline cache and says where it can be played.
 */
class TrackResolver {
    private static final String PREFIX = "com.velnovex.DangdutMP3Terbaru2020Offline.";

    interface Listener {
        void onResolved(ResolvedTrack track);

        /**
         * Code -3: the item has no location; -1: its download can't be queued.
         */
        void onStatus(String message, int code);
    }

    private final Context context;
    private final AudioCacheService cache;

    /**
     * cache is the bound AudioCacheService, or null while it is not bound.
     */
    TrackResolver(Context context, AudioCacheService cache) {
        this.context = context;
        this.cache = cache;
    }

    /**
     * Queues the item's download and calls onResolved once its file is in the cache. Returns
     * false when it fails at once, after calling onStatus.
     */
    boolean resolve(final AudioItem item, final Listener listener) {
        if (item.location == null || item.location.length() == 0) {
            listener.onStatus(context.getString(R.string.no_track_location), -3);
            return false;
        }
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (item.location.equals(intent.getStringExtra(PREFIX + "extra.FROM_URI"))) {
                    broadcastManager.unregisterReceiver(this);
                    listener.onResolved(new ResolvedTrack(intent.getStringExtra(PREFIX + "extra.TO_PATH")));
                }
            }
        };
        IntentFilter filter = new IntentFilter(PREFIX + "AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction(PREFIX + "AudioCache.broadcast.DOWNLOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(receiver, filter);
        if (cache == null || !cache.queueDownload(item.location)) {
            broadcastManager.unregisterReceiver(receiver);
            listener.onStatus(context.getString(R.string.unable_to_queue_download), -1);
            return false;
        }
        return true;
    }
}
