package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.widget.Toast;

final class Audioplayer_1594164545_3f47f5164a$19 implements Runnable {
    Audioplayer_1594164545_3f47f5164a$19(Audioplayer_1594164545_3f47f5164a activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The literal 1 equals Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1594164545_3f47f5164a owner;
}
