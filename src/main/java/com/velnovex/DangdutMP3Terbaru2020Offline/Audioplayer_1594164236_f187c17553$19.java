package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.widget.Toast;

final class Audioplayer_1594164236_f187c17553$19
  implements Runnable
{
  final Audioplayer_1594164236_f187c17553 this$0;

  Audioplayer_1594164236_f187c17553$19(Audioplayer_1594164236_f187c17553 paramAudioplayer_1594164236_f187c17553)
  {
    this$0 = paramAudioplayer_1594164236_f187c17553;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Closes dialog 3 and shows the error as a long toast (duration 1).
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
