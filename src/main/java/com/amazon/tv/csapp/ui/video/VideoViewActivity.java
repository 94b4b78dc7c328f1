package com.amazon.tv.csapp.ui.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.MediaController;

import com.amazon.tv.csapp.CSAppApplication;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.MetricsHelper;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.metrics.TrackingHelper;
import com.amazon.tv.csapp.util.AudioFocusHelper;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

/**
 * {@link Activity} that plays a help video and reports playback tracking and metrics.
 **/
public class VideoViewActivity extends Activity implements MediaPlayer.OnCompletionListener,
    CustomVideoView.PlayPauseListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

  /**
   * Title doubles as the tracking and metrics key; video length is the value reported as the end
   * position on completion.
   */
  private String videoTitle, videoUrl;
  private CustomVideoView videoView;
  private AudioFocusHelper audioFocus;
  private int videoLength;
  // Set once completion or the error dialog has ended the tracking, so onPause doesn't end it again
  private boolean trackingEnded;

  private MetricsHelper metricsHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_video_view);

    // Set the video url to be played
    Bundle extras = getIntent().getExtras();
    // Extras must be present; a missing "length" reads as 0.
    videoTitle = extras.getString(CSAppSettings.EXTRAS_VIDEO_TITLE);
    videoUrl = extras.getString(CSAppSettings.EXTRAS_VIDEO_URL);
    videoLength = extras.getInt(CSAppSettings.EXTRAS_VIDEO_LENGTH);

    // Set up the video
    videoView = (CustomVideoView) findViewById(R.id.videoView);
    videoView.setPlayPauseListener(this);

    // Listeners are attached before start() below so preparation, error and completion events are
    // all delivered here.
    videoView.setVideoURI(Uri.parse(videoUrl));

    videoView.setOnPreparedListener(this);
    videoView.setOnErrorListener(this);

    videoView.setMediaController(new MediaController(this));
    videoView.setOnCompletionListener(this);
    videoView.requestFocus();

    // Request audio focus in case something is playing in the background
    audioFocus = new AudioFocusHelper(getApplicationContext(), videoView);
    // Playback starts whether or not focus is granted; the helper only logs a refusal.
    audioFocus.requestFocus();

    TrackingHelper.configureAppMeasurement(this);
    // Start at 0 seconds
    TrackingHelper.startVideo(videoTitle, 0.0, videoLength);

    metricsHelper = MetricsHelper.getHelperInstance();
    metricsHelper.incrementAndRecord(videoTitle);

    // Play video
    videoView.start();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.video_view, menu);
    return true;
  }

  // When the video is completed/ends
  @Override
  public void onCompletion(MediaPlayer mp) {
    // Natural end reports the full length rather than the player position.
    TrackingHelper.endVideo(videoTitle, videoLength);
    trackingEnded = true;

    metricsHelper.incrementAndRecord(videoTitle + "_COMPLETED");

    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean consumedKey = false;

    // Back finishes the activity yet still returns false, so it is not reported as consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      event.startTracking();
    } else {
      // Media keys the superclass leaves unhandled are claimed here so they go no further.
      if (!super.onKeyDown(keyCode, event)) {
        consumedKey = shouldConsumeKey(keyCode);
      } else {
        consumedKey = true;
      }
    }

    return consumedKey;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {

    boolean consumedKey = false;

    if (!super.onKeyUp(keyCode, event)) {
      consumedKey = shouldConsumeKey(keyCode);
    } else {
      consumedKey = true;
    }

    return consumedKey;
  }

  private boolean shouldConsumeKey(int keyCode) {
    boolean consumedKey = false;

    switch (keyCode) {
      // Media Keys
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
      case KeyEvent.KEYCODE_MEDIA_NEXT:
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
      case KeyEvent.KEYCODE_MEDIA_REWIND:
      case KeyEvent.KEYCODE_MEDIA_PLAY:
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_CLOSE:
      case KeyEvent.KEYCODE_MEDIA_RECORD:
      case KeyEvent.KEYCODE_MEDIA_STOP:

        Logger.i(this, "Consuming MEDIA Keys, returning true : " + keyCode);
        consumedKey = true;
        break;

      default:
        consumedKey = false;
        break;
    }

    return consumedKey;
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Positions are milliseconds; dividing by 1000 gives whole seconds for tracking, e.g. 65432
    // becomes 65.
    int currPos = -1;

    if ((videoTitle != null) && (videoView != null)) {
      // Stop at whatever time we're currently at
      currPos = videoView.getCurrentPosition();
      if (!trackingEnded) {
        TrackingHelper.endVideo(videoTitle, currPos / 1000);
      }
      videoView.stopPlayback();
    }

    // Release the audio focus
    if (audioFocus != null) {
      audioFocus.abandonFocus();
    }

    // Don't keep the video activity around once it leaves the screen
    if (!isFinishing()) {
      Logger.i(this, "Calling finish() in onPause");
      finish();
    }
  }

  @Override
  protected void onResume() {

    // Set this as the currently displayed activity
    CSAppApplication.currentActivity = this;

    super.onResume();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra){

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    // set title
    alertDialogBuilder.setTitle(R.string.title_error_dialog);

    // set dialog message
    alertDialogBuilder
        .setMessage(R.string.error_video)
        .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {
            // Starts at 0 so a failing position lookup still reports a start-of-video stop.
            int currPos = 0;
            try {
              currPos = videoView.getCurrentPosition();
            } catch (Exception e) {
              // Position unavailable, report 0
            } finally {
              // End the tracking and finish the activity
              TrackingHelper.endVideo(videoTitle, currPos / 1000);
              trackingEnded = true;
              finish();
            }
          }
        });

    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();

    // show it
    alertDialog.show();

    // Returning true marks the error as handled, so the player does not also call onCompletion.
    return true;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Launch timing ends once the video is ready to play.
    PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_HELP_VIDEOS);
  }

  @Override
  public void notifyOnPause() throws Exception {
    // Pause and play events report the position in whole seconds, matching onPause.
    int currPos = videoView.getCurrentPosition();
    Logger.i(this, "Pause video at pos : " + currPos);
    TrackingHelper.stopVideo(videoTitle, currPos / 1000);
  }

  @Override
  public void notifyOnPlay() throws Exception {
    int currPos = videoView.getCurrentPosition();
    TrackingHelper.playVideo(videoTitle, currPos / 1000);
    Logger.i(this, "Resume playing video at pos : " + currPos);
  }
}
