package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.widget.Toast;

final class Audioplayer_1594164545_3f47f5164a$19 implements Runnable {
    Audioplayer_1594164545_3f47f5164a$19(Audioplayer_1594164545_3f47f5164a activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1594164545_3f47f5164a owner;
}
