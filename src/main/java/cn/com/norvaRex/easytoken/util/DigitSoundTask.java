/*
 * Plays the digits of the first argument as DTMF tones on a background thread, skips non-digit
 * characters, and releases the tone generator in finally even when interrupted.
 */
package cn.com.norvaRex.easytoken.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;

/**
 * 逐位读出动态口令：每位数字一个 DTMF 音。
 */
public class DigitSoundTask extends AsyncTask<String, Void, Void> {
	/** The tones need no context; the callers hand in their screen. */
	public DigitSoundTask(Context context) {
	}

	@Override
	protected Void doInBackground(String... otp) {
		ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
		try {
			for (char c : otp[0].toCharArray()) {
				int digit = Character.digit(c, 10);
				if (digit < 0)
					continue;
				// TONE_DTMF_0 plus the digit picks that digit's tone, so '7' gives TONE_DTMF_7;
				// each tone lasts 200 ms and the next starts 350 ms later.
				tone.startTone(ToneGenerator.TONE_DTMF_0 + digit, 200);
				Thread.sleep(350);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			tone.release();
		}
		return null;
	}
}
