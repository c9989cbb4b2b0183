package com.velnovex.DangdutMP3Terbaru2020Offline;

/* Fills the track info dialog from the received metadata */
final class Audioplayer_1594164545_3f47f5164a$17 implements TrackInfoListener {
    Audioplayer_1594164545_3f47f5164a$17(Audioplayer_1594164545_3f47f5164a activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed first, so it is gone before dialog 2 is shown.
        owner.removeDialog(3);
        Audioplayer_1594164545_3f47f5164a.removeTrackInfoDialog(owner);
        owner.infoLocation = item.location;
        // A null info clears title, artist and album, so values from an earlier track do not stay
        // in the dialog.
        if(info != null) {
            owner.infoTitle = info.title;
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
        } else {
            owner.infoTitle = "";
            owner.infoArtist = "";
            owner.infoAlbum = "";
        }
        owner.infoComment = "";
        owner.infoName = item.name;
        Audioplayer_1594164545_3f47f5164a.composeTrackInfo(owner);
        owner.trackInfoReady = true;
        Audioplayer_1594164545_3f47f5164a.forgetTrackInfoTask(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1594164545_3f47f5164a owner;
    final AudioItem item;
}
