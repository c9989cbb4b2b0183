package com.velnovex.DangdutMP3Terbaru2020Offline;

import android.widget.Toast;

final class Audioplayer_1594165049_b30bff8005$19 implements Runnable
{
	final Audioplayer_1594165049_b30bff8005 owner;
	
	Audioplayer_1594165049_b30bff8005$19(Audioplayer_1594165049_b30bff8005 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
