package com.velnovex.DangdutMP3Terbaru2020Offline;

final class Audioplayer_1594164236_f187c17553$18
  implements Runnable
{
  final Audioplayer_1594164236_f187c17553 this$0;
  final AudioItem val$item;

  Audioplayer_1594164236_f187c17553$18(Audioplayer_1594164236_f187c17553 paramAudioplayer_1594164236_f187c17553, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1594164236_f187c17553;
    val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1594164236_f187c17553.removeTrackInfoDialog(this$0);
    Audioplayer_1594164236_f187c17553.forgetTrackInfoTask(this$0);
    this$0.infoTitle = val$item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoLocation = val$item.location;
    Audioplayer_1594164236_f187c17553.composeTrackInfo(this$0);
    this$0.trackInfoReady = true;
    this$0.showDialog(2);
  }
}
