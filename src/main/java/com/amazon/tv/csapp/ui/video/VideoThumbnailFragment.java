/*
 * Shows a video's thumbnail and play button in the detail pane. newInstance puts the
 * VideoPreference into the arguments and sets the static position, and onCreateView reads the
 * preference back. getImage either draws the cached file at once or asks ImageDownloader to fetch
 * it, with this fragment as the callback so downloadFinished can draw it. Launch timers are
 * stopped only for position 0.
 */
package com.amazon.tv.csapp.ui.video;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.metrics.PerformanceConstants;
import com.amazon.tv.csapp.metrics.PerformanceHelper;
import com.amazon.tv.csapp.util.ImageDownloader;
import com.amazon.tv.csapp.util.Logger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoThumbnailFragment extends Fragment implements ImageDownloader.ImageDownloadCallback {

	/**
	 * Static, so it is shared by all instances and holds the position from the latest newInstance
	 * call.
	 */
	private static int position = 0;
	private ImageView imgView;
	private ImageView playImgView;
	private VideoPreference vidPref;

	/**
	 * Creates a new VideoThumbnailFragment.
	 *
	 * @param item Video preference
	 * @return a new VideoThumbnailFragment
	 */
	public static VideoThumbnailFragment newInstance(VideoPreference item, int pos) {

		VideoThumbnailFragment frag = new VideoThumbnailFragment();
		position = pos;

		Bundle args = new Bundle();
		args.putSerializable("videoData_obj", item);
		frag.setArguments(args);

		return frag;
	}

	private VideoPreference getVideoData() {

		VideoPreference pref = null;

		try {
			pref = (VideoPreference) getArguments().getSerializable("videoData_obj");
		} catch (RuntimeException ex) {
			Logger.e(this, ex.getLocalizedMessage());
		}
		return pref;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.details_thumbnail_view, container, false);
		// The spinner timer is stopped only when the first video's thumbnail pane is created.
		if (position == 0){
			PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_HELP_VIDEOS_SPINNER);
		}

		imgView = (ImageView) view.findViewById(R.id.thumbnail_img);
		playImgView = (ImageView) view.findViewById(R.id.playButton);

		vidPref = getVideoData();

		getImage();

		return view;
	}

	@Override
	public void downloadFinished(boolean succeeded) {
		// A failed download or a missing preference leaves the views unchanged.
		if (succeeded && vidPref != null) {
			updateView();
			// Marks the preference as downloaded so a later getImage draws the file directly.
			vidPref.setImageDownloaded(true);
			Logger.d(this, "Image Download finished : " + vidPref.getImageLocalPath()
					+ ", succeeded : "
					+ succeeded);
		}
	}

	public void getImage() {
		if (vidPref != null) {
			Logger.d(this, "Video data : " + vidPref);
			// No download is requested when the image is already marked downloaded; the file is
			// drawn instead.
			if (!vidPref.isImageDownloaded()) {
					Logger.d("CSAPP", "image not downloaded" + vidPref.getImageLocalPath());
					String imageURL = vidPref.getVideo().getThumbnailURL();
					ImageDownloader.getInstance().downloadImage(imageURL, vidPref.getImageLocalPath(), 800, 800, this, true);
			} else {
				updateView();
				Logger.d(this, "Loading Image : " + vidPref.getImageLocalPath());
			}
		}
	}

	private void updateView(){
		if (vidPref != null){
			// setImg decodes the file at the local image path into imgView, and then the image and
			// play button are shown.
			vidPref.setImg(imgView);
			imgView.setVisibility(View.VISIBLE);
			playImgView.setVisibility(View.VISIBLE);
			if (position == 0){
				PerformanceHelper.stop(PerformanceConstants.TIME_LAUNCH_HELP_VIDEOS_THUMBNAIL);
			}
			// The switch timer is stopped for every thumbnail drawn, while the launch timer above
			// is stopped only for position 0.
			PerformanceHelper.stop(PerformanceConstants.TIME_SWITCH_HELP_VIDEOS_THUMBNAIL);
		}
	}
}
