package com.velnovex.DangdutMP3Terbaru2020Offline;

/**
 * Receives the result of resolving one AudioItem and hands it to the owner.
 */
final class Audioplayer_1594165049_b30bff8005$16 implements TrackResolver.Listener
{
	final Audioplayer_1594165049_b30bff8005 owner;
	final AudioItem item;
	
	Audioplayer_1594165049_b30bff8005$16(Audioplayer_1594165049_b30bff8005 owner, AudioItem audioItem)
	{
		this.owner = owner;
		item = audioItem;
	}
	
	@Override
	public final void onResolved(ResolvedTrack resolvedItem)
	{
		Audioplayer_1594165049_b30bff8005.playTrack(owner, item, resolvedItem);
	}
	
	@Override
	public final void onStatus(String message, int code)
	{
		// Only codes -3 and -1 store the message on the owner. All other failure codes are
		// ignored.
		if ((code == -3) || (code == -1)) {
			owner.errorMessage = message;
		}
	}
}
