package com.velnovex.DangdutMP3Terbaru2020Offline;

final class Audioplayer_1594164236_f187c17553$17
  implements TrackInfoListener
{
  final Audioplayer_1594164236_f187c17553 owner;
  final AudioItem item;

  Audioplayer_1594164236_f187c17553$17(Audioplayer_1594164236_f187c17553 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  /**
   * Title and location always come from the item. Artist, album and genre are blanked when no info
   * is found, so values from an earlier track do not show. trackInfoReady is set before dialog 2
   * opens.
   */
  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    owner.removeDialog(3);
    Audioplayer_1594164236_f187c17553.removeTrackInfoDialog(owner);
    owner.infoTitle = item.title;
    if (info != null)
    {
      owner.infoArtist = info.artist;
      owner.infoAlbum = info.album;
      owner.infoGenre = info.genre;
    }
    else
    {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoGenre = "";
    }
    owner.infoComment = "";
    owner.infoLocation = item.location;
    Audioplayer_1594164236_f187c17553.composeTrackInfo(owner);
    owner.trackInfoReady = true;
    Audioplayer_1594164236_f187c17553.forgetTrackInfoTask(owner);
    owner.showDialog(2);
  }
}
