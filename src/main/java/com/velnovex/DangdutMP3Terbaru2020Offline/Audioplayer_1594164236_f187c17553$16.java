package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * Forwards resolver results for the item captured when the lookup started.
 */
final class Audioplayer_1594164236_f187c17553$16
  implements TrackResolver.Listener
{
  final Audioplayer_1594164236_f187c17553 owner;
  final AudioItem item;

  Audioplayer_1594164236_f187c17553$16(Audioplayer_1594164236_f187c17553 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onResolved(ResolvedTrack track)
  {
    Audioplayer_1594164236_f187c17553.playTrack(owner, item, track);
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Only codes -3 and -1 store the message on the player; other status codes are ignored.
    if ((code == -3) || (code == -1))
      owner.errorMessage = message;
  }
}
