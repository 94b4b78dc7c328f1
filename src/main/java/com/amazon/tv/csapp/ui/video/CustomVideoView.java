package com.amazon.tv.csapp.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.amazon.tv.csapp.util.Logger;

/**
 * VideoView that tells its PlayPauseListener when playback pauses or plays.
 */
public class CustomVideoView extends VideoView {

	/**
	 * Told when playback pauses and when it plays again after a pause, e.g. from the media
	 * controller's button.
	 */
	public interface PlayPauseListener {
		void notifyOnPause() throws Exception;
		void notifyOnPlay() throws Exception;
	}

	private PlayPauseListener mListener;
	private boolean mPaused;

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		mListener = listener;
	}

	@Override
	public void pause() {
		super.pause();
		mPaused = true;
		if (mListener != null) {
			try {
				mListener.notifyOnPause();
			} catch (Exception e) {
				Logger.e(this, "PlayPauseListener failed on pause", e);
			}
		}
	}

	@Override
	public void start() {
		boolean resumed = mPaused;
		super.start();
		mPaused = false;
		if (resumed && mListener != null) {
			try {
				mListener.notifyOnPlay();
			} catch (Exception e) {
				Logger.e(this, "PlayPauseListener failed on play", e);
			}
		}
	}
}
