/*
 * Bridges Android audio focus to native code. ask requests music-stream focus for a listener
 * instance and calls its resume at once when focus is granted. abadon releases that focus, and
 * busy reports whether any music is playing. The system later calls onAudioFocusChange on the same
 * instance, which maps gains to resume, permanent loss to stop and transient loss to pause.
 */
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.ideaworks3d.marmalade.LoaderActivity;

class AudioStateListener implements OnAudioFocusChangeListener
{
	/**
	 * obj must be an AudioStateListener, because it is cast both to the focus listener interface
	 * and to this class.
	 */
	public static void ask(Object obj) {
		AudioManager am = (AudioManager)(LoaderActivity.m_Activity.getSystemService(Context.AUDIO_SERVICE));
		if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == am.requestAudioFocus((OnAudioFocusChangeListener)obj, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
			((AudioStateListener)obj).resume();
		}
	}
	
	public static void abadon(Object obj) {
		AudioManager am = (AudioManager)(LoaderActivity.m_Activity.getSystemService(Context.AUDIO_SERVICE));
		am.abandonAudioFocus((OnAudioFocusChangeListener)obj);
	}

	public static boolean busy() {
		AudioManager am = (AudioManager)(LoaderActivity.m_Activity.getSystemService(Context.AUDIO_SERVICE));
		return am.isMusicActive();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Any other focus code falls through the switch without a native call.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
			resume();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			stop();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			pause();
			break;
		}
	}

	public native void pause();
	public native void resume();
	public native void stop();
};
