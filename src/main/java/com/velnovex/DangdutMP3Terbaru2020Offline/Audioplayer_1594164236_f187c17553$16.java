package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * Forwards resolver results for the item captured when the lookup started.
 */
final class Audioplayer_1594164236_f187c17553$16
  implements TrackResolver.Listener
{
  final Audioplayer_1594164236_f187c17553 this$0;
  final AudioItem val$item;

  Audioplayer_1594164236_f187c17553$16(Audioplayer_1594164236_f187c17553 paramAudioplayer_1594164236_f187c17553, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1594164236_f187c17553;
    val$item = paramAudioItem;
  }

  @Override
  public final void onResolved(ResolvedTrack paramResolvedTrack)
  {
    Audioplayer_1594164236_f187c17553.playTrack(this$0, val$item, paramResolvedTrack);
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only codes -3 and -1 store the message on the player; other status codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this$0.errorMessage = paramString;
  }
}
