package com.velnovex.DangdutMP3Terbaru2020Offline;

final class Audioplayer_1594164236_f187c17553$18
  implements Runnable
{
  final Audioplayer_1594164236_f187c17553 owner;
  final AudioItem item;

  Audioplayer_1594164236_f187c17553$18(Audioplayer_1594164236_f187c17553 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Audioplayer_1594164236_f187c17553.removeTrackInfoDialog(owner);
    Audioplayer_1594164236_f187c17553.forgetTrackInfoTask(owner);
    owner.infoTitle = item.title;
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoGenre = "";
    owner.infoComment = "";
    owner.infoLocation = item.location;
    Audioplayer_1594164236_f187c17553.composeTrackInfo(owner);
    owner.trackInfoReady = true;
    owner.showDialog(2);
  }
}
