package com.amazon.tv.csapp.ui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.amazon.tv.csapp.model.Video;
import com.amazon.tv.csapp.ui.BasePreference;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.ImageDownloader;
import com.amazon.tv.csapp.util.Logger;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable because VideoThumbnailFragment puts it in its Bundle arguments.
 */
public class VideoPreference extends BasePreference implements Serializable, ImageDownloader.ImageDownloadCallback {

	/**
	 * Randomly generated value to identify serialized data recognized as
	 * created from the current class description.
	 */
	private static final long serialVersionUID = 1739816359615492821L;

	private Video video;
	private String imagePath;
	private boolean imageDownloaded;
	private boolean downloadInProgress;
	private int position;

	/**
	 * Creates an preference representing an video with a
	 * caption and fetches thumbnail image associated.
	 *
	 * @param context context for using preference in an context
	 * @param caption the title of associated video
	 * @param vid video object
	 */
	public VideoPreference(Context context, String caption, final Video vid, int position) {
		super(context);

		// Set before fetchImage, which derives the same path again from vid.
		imagePath = CSAppSettings.generateImgPath(vid);
		fetchImage(vid, false);
		setTitle(caption);
		setVideo(vid);
		setPosition(position);
	}

	/**
	 * Creates an preference representing an video with a
	 * caption and fetches thumbnail image associated.
	 *
	 * @param context context for using preference in an context
	 * @param caption the title of associated video
	 * @param vid video object
	 */
	public VideoPreference(Context context, String caption, final Video vid, boolean immediate, int position) {
		super(context);

		imagePath = CSAppSettings.generateImgPath(vid);
		fetchImage(vid, immediate);
		setTitle(caption);
		setVideo(vid);
		setPosition(position);
	}

	private void setPosition(int pos){
		position = pos;
	}

	public int getPosition(){
		return position;
	}

	/**
	 * A missing file or a zero-length file counts as not cached and triggers a fresh download.
	 */
	private boolean isEmptyFile() {
		File file = new File(imagePath);
		return (!file.exists() || file.length() <= 0);
	}

	/**
	 * Downloads the thumbnail image of the video into the local cache
	 * unless a cached copy already exists.
	 *
	 * @param vid video object with URL for downloading thumbnail image
	 * @param immediate not used
	 */
	private void fetchImage(Video vid, boolean immediate) {

		{
			imagePath = CSAppSettings.generateImgPath(vid);

			// The cache check looks only at file presence and size. It does not check whether the
			// file decodes.
			if (isEmptyFile()) {
				// Image was not previously downloaded, so cache now
				downloadInProgress = true;
				Logger.d(this, "Caching image now : " + imagePath);
				String url = vid.getThumbnailURL();
				// The download is limited to 800 by 800 and reports back to this preference.
				ImageDownloader.getInstance().downloadImage(url, imagePath, 800, 800, this);
			} else {
				Logger.d(this, "Using Cached Image : " + imagePath);
				imageDownloaded = true;
				downloadInProgress = false;
			}
		}
	}

	@Override
	public void downloadFinished(boolean succeeded) {
		if (succeeded) {
			Logger.d(this, "Image Download finished : " + imagePath + ", succeeded : " + succeeded);
			imageDownloaded = true;
			downloadInProgress = false;
		}
	}

	public boolean isDownloadInProgress(){
		return downloadInProgress;
	}

	public boolean isImageDownloaded() {
		return imageDownloaded;
	}

	public void setImageDownloaded(boolean imageDownloaded) {
		this.imageDownloaded = imageDownloaded;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video vid) {
		this.video = vid;
	}

	public String getImageLocalPath() {
		return imagePath;
	}

	public Bitmap getImgBitMap(){
		return null;
	}

	public void setImg(ImageView imgView){
		// Decodes from disk on every call on the calling thread. decodeFile returns null for a
		// missing or undecodable file, which clears the view.
		imgView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}

	public int getLength(){
		// video is always set by both constructors.
		return video.getLength();
	}
}
