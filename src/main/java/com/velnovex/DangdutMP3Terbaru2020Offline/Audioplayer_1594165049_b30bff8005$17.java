package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * Fills the owner's track-info fields for one item and then shows dialog 2.
 */
final class Audioplayer_1594165049_b30bff8005$17 implements TrackInfoListener
{
	final Audioplayer_1594165049_b30bff8005 owner;
	final AudioItem item;
	
	Audioplayer_1594165049_b30bff8005$17(Audioplayer_1594165049_b30bff8005 owner, AudioItem audioItem)
	{
		this.owner = owner;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		owner.removeDialog(3);
		Audioplayer_1594165049_b30bff8005.removeTrackInfoDialog(owner);
		owner.infoTitle = item.title;
		// Missing info becomes empty strings, so no value from an earlier track is left in the
		// fields.
		if (info != null)
		{
			owner.infoArtist = info.artist;
			owner.infoAlbum = info.album;
			owner.infoYear = info.year;
		}
		else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		// The comment field is always cleared, whether or not info was loaded.
		owner.infoComment = "";
		owner.infoLocation = item.location;
		Audioplayer_1594165049_b30bff8005.composeTrackInfo(owner);
		// The request flag is set before showDialog(2) is called.
		owner.trackInfoReady = true;
		Audioplayer_1594165049_b30bff8005.forgetTrackInfoTask(owner);
		owner.showDialog(2);
	}
}
