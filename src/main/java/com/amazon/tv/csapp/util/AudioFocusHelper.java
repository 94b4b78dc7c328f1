/*
 * Wraps the system AudioManager so a VideoView can take and give back audio focus on the music
 * stream, and pauses that view when focus is lost for good. requestFocus and abandonFocus each
 * turn the AudioManager result code into a boolean and log it. The helper registers itself as the
 * focus listener, so abandonFocus must be called on the same instance that made the request.
 */
package com.amazon.tv.csapp.util;

import android.content.Context;
import android.media.AudioManager;
import android.widget.VideoView;

/**
 * Helper class for requesting and releasing audio focus for video playback
 **/
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private AudioManager mAudioManager;
	private VideoView mVideoView;
	
	public AudioFocusHelper(Context pCtx, VideoView pVideoView) {
		mAudioManager = (AudioManager) pCtx.getSystemService(Context.AUDIO_SERVICE);
		mVideoView = pVideoView;
	}
	
	/**
	 * Request the audio focus from our audio player 
	 */	
	public boolean requestFocus(){
		// The result is only reported and logged; the caller still starts playback when focus is
		// refused.
		int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		boolean res = false;
		if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result){
			res = true;
		}
		
		Logger.i(this,  "Requesting audio focus,  result:" + res);
		if(!res){
		  Logger.w(this, "Could not grab audio focus, still trying to play the video");
		}
		return res;
	}
	
	/**
	 * Abandon the audio focus
	 */	
	public boolean abandonFocus(){
	  boolean focusAbandoned = false;

	  int result = mAudioManager.abandonAudioFocus(this);
	  // abandonAudioFocus also signals success with AUDIOFOCUS_REQUEST_GRANTED, so the same
	  // constant is checked here.
	  if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result){
	    focusAbandoned = true;
	  }
	  
	  Logger.i(this,  "Abandoning audio focus,  result:" + focusAbandoned);
	  return focusAbandoned;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
	  Logger.i(this, "onAudioFocusChange - Change detected : " + focusChange);
	  switch (focusChange) {
	  // Only permanent loss is handled; transient loss or regained focus just hits the log above,
	  // so the video is never resumed automatically.
	  case AudioManager.AUDIOFOCUS_LOSS:

	    // Skips the pause when no view was given or it is not playing.
	    if ((null != mVideoView) && (mVideoView.isPlaying())) {
	      Logger.i(this, "audioFocus Loss, pausing the video");
	      mVideoView.pause();
	    }
	    break;

	  }
	}
}
