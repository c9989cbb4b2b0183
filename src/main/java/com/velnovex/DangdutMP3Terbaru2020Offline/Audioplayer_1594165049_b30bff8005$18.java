package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * Shows the info dialog with only the title and location filled in.
 */
final class Audioplayer_1594165049_b30bff8005$18 implements Runnable
{
	final Audioplayer_1594165049_b30bff8005 owner;
	final AudioItem item;
	
	Audioplayer_1594165049_b30bff8005$18(Audioplayer_1594165049_b30bff8005 owner, AudioItem audioItem)
	{
		this.owner = owner;
		item = audioItem;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Audioplayer_1594165049_b30bff8005.removeTrackInfoDialog(owner);
		Audioplayer_1594165049_b30bff8005.forgetTrackInfoTask(owner);
		owner.infoTitle = item.title;
		// Every other field is blanked so no earlier track's values are left behind.
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoLocation = item.location;
		Audioplayer_1594165049_b30bff8005.composeTrackInfo(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
