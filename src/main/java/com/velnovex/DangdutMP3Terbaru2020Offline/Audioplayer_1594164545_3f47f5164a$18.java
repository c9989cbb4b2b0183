package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * Fills the same dialog fields as the track info listener, with title, artist, album and comment
 * left empty and only the item's location and name set.
 */
final class Audioplayer_1594164545_3f47f5164a$18 implements Runnable {
    Audioplayer_1594164545_3f47f5164a$18(Audioplayer_1594164545_3f47f5164a activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1594164545_3f47f5164a.removeTrackInfoDialog(owner);
        Audioplayer_1594164545_3f47f5164a.forgetTrackInfoTask(owner);
        owner.infoLocation = item.location;
        owner.infoTitle = "";
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoName = item.name;
        Audioplayer_1594164545_3f47f5164a.composeTrackInfo(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }

    final Audioplayer_1594164545_3f47f5164a owner;
    final AudioItem item;
}
