package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.widget.Toast;

final class Audioplayer_1594164236_f187c17553$19
  implements Runnable
{
  final Audioplayer_1594164236_f187c17553 owner;

  Audioplayer_1594164236_f187c17553$19(Audioplayer_1594164236_f187c17553 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    // Closes dialog 3 and shows the error as a long toast.
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
