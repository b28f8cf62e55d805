package cn.com.norvaRex.easytoken.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;

/**
 * 逐位读出动态口令：每位数字一个 DTMF 音。
 */
public class DigitSoundTask extends AsyncTask<String, Void, Void> {
	private final AudioManager audioManager;

	public DigitSoundTask(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected Void doInBackground(String... otp) {
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
		try {
			for (char c : otp[0].toCharArray()) {
				int digit = Character.digit(c, 10);
				if (digit < 0)
					continue;
				tone.startTone(ToneGenerator.TONE_DTMF_0 + digit, 200);
				Thread.sleep(350);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			tone.release();
			audioManager.abandonAudioFocus(null);
		}
		return null;
	}
}
