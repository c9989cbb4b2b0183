package com.velnovex.DangdutMP3Terbaru2020Offline;

final class Audioplayer_1594164236_f187c17553$17
  implements TrackInfoListener
{
  final Audioplayer_1594164236_f187c17553 this$0;
  final AudioItem val$item;

  Audioplayer_1594164236_f187c17553$17(Audioplayer_1594164236_f187c17553 paramAudioplayer_1594164236_f187c17553, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1594164236_f187c17553;
    val$item = paramAudioItem;
  }

  /**
   * Title and location always come from the item. Artist, album and genre are blanked when no info
   * is found, so values from an earlier track do not show. trackInfoReady is set before dialog 2
   * opens.
   */
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this$0.removeDialog(3);
    Audioplayer_1594164236_f187c17553.removeTrackInfoDialog(this$0);
    this$0.infoTitle = val$item.title;
    if (paramTrackInfo != null)
    {
      this$0.infoArtist = paramTrackInfo.artist;
      this$0.infoAlbum = paramTrackInfo.album;
      this$0.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoLocation = val$item.location;
    Audioplayer_1594164236_f187c17553.composeTrackInfo(this$0);
    this$0.trackInfoReady = true;
    Audioplayer_1594164236_f187c17553.forgetTrackInfoTask(this$0);
    this$0.showDialog(2);
  }
}
