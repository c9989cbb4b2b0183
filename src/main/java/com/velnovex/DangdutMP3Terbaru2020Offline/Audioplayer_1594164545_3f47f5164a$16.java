package com.velnovex.DangdutMP3Terbaru2020Offline;

final class Audioplayer_1594164545_3f47f5164a$16 implements TrackResolver.Listener {
    Audioplayer_1594164545_3f47f5164a$16(Audioplayer_1594164545_3f47f5164a activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack result) {
        Audioplayer_1594164545_3f47f5164a.playTrack(owner, item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only status codes -3 and -1 store the message in errorMessage. All other codes are
        // ignored.
        if(code == -3 || code == -1)
            owner.errorMessage = message;
    }

    final Audioplayer_1594164545_3f47f5164a owner;
    final AudioItem item;
}
