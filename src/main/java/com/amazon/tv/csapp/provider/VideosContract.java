package com.amazon.tv.csapp.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Class that defines the contract between Videos and CSApp
 */
public class VideosContract implements BaseColumns {
	// This class cannot be instantiated
	private VideosContract() {
	}

	/*
	 * URI definitions
	 */
	/**
	 * The scheme part for this provider's URI
	 */
	public static final String SCHEME = "content://";

	/**
	 * Path parts for the URIs
	 */

	/**
	 * Path part for the videos URI
	 */
	private static final String PATH_VIDEOS = "/videos";

	/**
	 * Path part for the video tag URI
	 */
	private static final String PATH_VIDEOS_TAG = "/videos/tag/*";

	/**
	 * Path part for the video ID URI
	 */
	private static final String PATH_VIDEO_ID = "/videos/#";

	/**
	 * 0-relative position of a video ID segment in the path part of a video ID URI
	 */
	public static final int VIDEO_ID_PATH_POSITION = 1;


	/**
	 * 0-relative position of a video tag segment in the path part of a video tag URI
	 */
	public static final int VIDEO_TAG_PATH_POSITION = 2;

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME
                                                    + VideosContract.AUTHORITY
			+ PATH_VIDEOS);

	/**
	 * The content URI base for a single video. Callers must append a numeric video id to this
	 * Uri to retrieve a video
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
			+ VideosContract.AUTHORITY + PATH_VIDEO_ID);

	/**
	 * The content URI pattern for videos selected by their tag value
	 */
	public static final Uri CONTENT_TAG_URI_BASE = Uri.parse(SCHEME
			+ VideosContract.AUTHORITY + PATH_VIDEOS_TAG);

	/**
	 * The content URI for the videos tagged as welcome video
	 */
	public static final Uri CONTENT_URI_WELCOME = Uri.parse(SCHEME
			+ VideosContract.AUTHORITY + PATH_VIDEOS + "/tag/welcome");

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of videos.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.csapp.video";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single video.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.csapp.video";

	/**
	 * The authority string for this provider
	 */
	public static final String AUTHORITY = "com.amazon.tv.csapp.provider.HelpContentProvider";


	/**
	 * Column name for the caption for videos to be displayed in CSApp
	 * <P>Type: TEXT</P>
	 */
	public static final String COLUMN_NAME_CAPTION = "caption";

	/**
	 * Column name for the URL for the videos to be played
	 * <P>Type: TEXT</P>
	 */
	public static final String COLUMN_NAME_URL = "url";

	/**
	 * Column name for the URL for the Thumbnail for the videos to be displayed
	 * <P>Type: TEXT</P>
	 */
	public static final String COLUMN_NAME_THUMBNAIL = "thumbnailUrl";
	
	/**
	 * Column name for the description for the videos
	 * <P>Type: TEXT</P>
	 */
	public static final String COLUMN_NAME_DESC = "description";
	
	/**
	 * Column name for the tags for the videos
	 * <P>Type: TEXT</P>
	 */
	public static final String COLUMN_NAME_TAGS = "tags";
	
	/**
	 * Column name for the Length of the video
	 * <p>Type: INTEGER</p>
	 */
	public static final String COLUMN_NAME_LENGTH = "length";

	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = "'modified DESC'";
}
