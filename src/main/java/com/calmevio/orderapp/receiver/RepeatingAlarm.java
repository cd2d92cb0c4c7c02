/*
 * Each broadcast creates its own MediaPlayer, which releases itself when playback completes.
 */
package com.calmevio.orderapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;

/**
 * 新订单提醒闹钟 (action "repeating"): 每次响一声 R.raw.beep, 响铃时 App.isRing 为 true
 */
public class RepeatingAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("repeating".equals(intent.getAction())) {
			MediaPlayer player = MediaPlayer.create(context, R.raw.beep);
			// MediaPlayer.create returns null when the sound cannot be prepared; then nothing
			// plays and App.isRing is left as it was.
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						App.isRing = false;
						mp.release();
					}
				});
				// Set before start and cleared in the completion callback; with overlapping beeps,
				// the first one to finish clears it.
				App.isRing = true;
				player.start();
			}
		}
	}
}
