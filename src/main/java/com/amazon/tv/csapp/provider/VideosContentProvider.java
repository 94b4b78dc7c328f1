package com.amazon.tv.csapp.provider;

import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.amazon.tv.csapp.model.Videos;
import com.amazon.tv.csapp.rest.RestMethodFactory;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.util.CSAppSettings;
import com.amazon.tv.csapp.util.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Provides help videos to the CSApp.
 */
public class VideosContentProvider extends ContentProvider implements ContentProvider.PipeDataWriter<Cursor> {

	// Projection array used to read a single video
	private final static String[] READ_VIDEO_PROJECTION = new String[] { // 
		VideosContract._ID // 0
		, VideosContract.COLUMN_NAME_CAPTION // 1
		, VideosContract.COLUMN_NAME_URL // 2
		, VideosContract.COLUMN_NAME_THUMBNAIL // 3
		, VideosContract.COLUMN_NAME_LENGTH // 4
		, VideosContract.COLUMN_NAME_DESC // 5
		, VideosContract.COLUMN_NAME_TAGS // 6
	};
	

	/**
	 * Column indices read from a cursor built with the above projection
	 */
	private static final int READ_VIDEO_CAPTION_INDEX = 1;
	private static final int READ_VIDEO_URL_INDEX = 2;
	private static final int READ_VIDEO_THUMBNAIL_INDEX = 3;
	private static final int READ_VIDEO_DESC_INDEX = 5;
	private static final int READ_VIDEO_TAGS_INDEX = 6;
	private static final int READ_VIDEO_LENGTH_INDEX = 4;

	private static final String TABLE_NAME = "videos";
	private static final String DATABASE_NAME = "csapp_videos.db";
	private static final int DATABASE_VERSION = 2;



	/**
	 * These match codes are shared by query, getType, getStreamTypes, insert, delete and update.
	 * Inserts accept only VIDEOS.
	 */
	private static final int VIDEOS = 1;
	private static final int VIDEO_ID = 2;
	private static final int VIDEO_TAGS = 3;
	private static final UriMatcher sUriMatcher;

	/**
	 * A projection map used to select columns from the database
	 */
	private static HashMap<String, String> sVideosContractProjectionMap;

	/**
	 * A block that instantiates and sets static objects
	 */
	static {

		/*
		 * Creates and initializes the URI matcher
		 */
		// Create a new instance
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Add a pattern that routes URIs terminated with "videos" to a VIDEOS operation
		sUriMatcher.addURI(VideosContract.AUTHORITY, "videos", VIDEOS);

		// Add a pattern that routes URIs terminated with "videos" plus an integer
		// to a video ID operation
		sUriMatcher.addURI(VideosContract.AUTHORITY, "videos/#", VIDEO_ID);

		// Add a pattern that routes URIs terminated with "videos/tag/" plus a String
		// to a video tag operation
		sUriMatcher.addURI(VideosContract.AUTHORITY,
				"videos/tag/*", VIDEO_TAGS);
		/*
		 * Creates and initializes a projection map that returns all columns
		 */

		// Creates a new projection map instance. The map returns a column name
		// given a string. The two are usually equal.
		sVideosContractProjectionMap = new HashMap<String, String>();

		// Maps "_id" to "_id"
		sVideosContractProjectionMap.put(VideosContract._ID, VideosContract._ID);

		// Maps "caption" to "caption"
		sVideosContractProjectionMap.put(VideosContract.COLUMN_NAME_CAPTION,
				VideosContract.COLUMN_NAME_CAPTION);

		// Maps "url" to "url"
		sVideosContractProjectionMap.put(VideosContract.COLUMN_NAME_URL,
				VideosContract.COLUMN_NAME_URL);

		// Maps "thumbnailUrl" to "thumbnailUrl"
		sVideosContractProjectionMap.put(VideosContract.COLUMN_NAME_THUMBNAIL,
				VideosContract.COLUMN_NAME_THUMBNAIL);
		
		// Maps "length" to "length"
		sVideosContractProjectionMap.put(VideosContract.COLUMN_NAME_LENGTH,
				VideosContract.COLUMN_NAME_LENGTH);
		
		// Maps "description" to "description"
		sVideosContractProjectionMap.put(VideosContract.COLUMN_NAME_DESC,
				VideosContract.COLUMN_NAME_DESC);

		// Maps "tags" to "tags"
		sVideosContractProjectionMap.put(VideosContract.COLUMN_NAME_TAGS,
				VideosContract.COLUMN_NAME_TAGS);
		
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Changing DATABASE_VERSION triggers onUpgrade, which wipes the table.
		 */
		DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			Logger.i(this, "Inside onCreate DatabaseHelper");
			// The table is dropped first, so onUpgrade can call this method and always get a
			// fresh, empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ VideosContract._ID + " INTEGER PRIMARY KEY,"
					+ VideosContract.COLUMN_NAME_CAPTION + " TEXT,"
					+ VideosContract.COLUMN_NAME_URL + " TEXT,"
                    + VideosContract.COLUMN_NAME_THUMBNAIL + " TEXT,"
                    + VideosContract.COLUMN_NAME_DESC + " TEXT,"
                    + VideosContract.COLUMN_NAME_TAGS + " TEXT,"
                    + VideosContract.COLUMN_NAME_LENGTH + " INTEGER" + ");");
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			Logger.w(this, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Any version change throws away every cached video. The next query then finds no rows
			// and refetches from the server.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		Logger.i(this, "Inside onCreate VideosContentProvider");
		final Context context = getContext();
		mOpenHelper = new DatabaseHelper(context);
		
		// query() relies on CSAppSettings.getInstance(). When that returns null, no server refresh
		// is attempted and only local rows are returned.
		CSAppSettings.createOrGetInstance(context);
		
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {

		Logger.i(this, "VideosContentProvider Called");
		// Constructs a new query builder and sets its table name
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);

		// Set when the welcome video is requested by tag
		boolean isWelcomeVideo = false;

		/**
		 * Choose the projection and adjust the "where" clause based on URI
		 * pattern-matching.
		 */
		switch (sUriMatcher.match(uri)) {
		case VIDEOS:
			qb.setProjectionMap(sVideosContractProjectionMap);
			break;
		case VIDEO_ID:
			// If the incoming URI is for a single video identified by its ID, chooses the
			// video projection, and appends "_id=<videoId>" to the where clause, so
			// that it selects that single video
			qb.setProjectionMap(sVideosContractProjectionMap);
			// The "#" pattern guarantees that segment 1 is all digits, so it is appended to the
			// WHERE clause unquoted.
			qb.appendWhere(VideosContract._ID + "=" + uri.getPathSegments().get(VideosContract.VIDEO_ID_PATH_POSITION));
			break;
		case VIDEO_TAGS:
			final String tag = uri.getPathSegments().get(VideosContract.VIDEO_TAG_PATH_POSITION);
			// The case-insensitive "welcome" check changes only which log line is written below;
			// the query itself is the same for every tag.
			if (tag.compareToIgnoreCase(CSAppSettings.WELCOME_VIDEO_TAG) == 0) {
				isWelcomeVideo = true;
			}
			qb.setProjectionMap(sVideosContractProjectionMap);
			qb.appendWhere(VideosContract.COLUMN_NAME_TAGS + " like ");
			// The tag is wrapped in % and escaped as a quoted SQL string, so it matches anywhere
			// inside the tags text. For example, tag "welcome" matches a row tagged
			// "intro,welcome,setup".
			qb.appendWhereEscapeString("%" + tag + "%");
			break;
		default:
			// If the URI doesn't match any of the known patterns, throw an exception.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}



		// If no sort order is specified, uses the default
		final String orderBy;
		// Both null and "" fall back to the contract's default order.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = VideosContract.DEFAULT_SORT_ORDER;
		} else {
			// otherwise, uses the incoming sort order
			orderBy = sortOrder;
		}

		/*
		 * Get a "readable" (versus writeable) handle to the database, and run
		 * the query
		 */
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		
		final CSAppSettings csAppSettings = CSAppSettings.getInstance();
		
		if (csAppSettings != null) {
			
			// If not available in cache OR cache needs refreshing
			if ((c.getCount() == 0) || csAppSettings.clearCacheIfOld()) {

				// This returns true only when the REST call produced a non-null Videos object. The
				// result is not stored here, so the second query sees new rows only if they were
				// written to the table during that call.
				if (fetchVideosFromServer(uri)) {
					
					// Perform the query again, there should be row in the cursor
					final Cursor freshCursor = qb.query(db, projection, selection, selectionArgs, null,
							null, orderBy);
					
					// If the re-query comes back empty, the cursor from the first query is kept,
					// so the caller still gets whatever the cache held.
					if ((null != freshCursor) && (freshCursor.getCount() > 0)) {
						Logger.i(this, "Help Videos Refreshed : " + freshCursor.getCount());
						c.close();
						c = freshCursor;
					} else {
						Logger.i(this, "Error fetching latest videos, loading videos from db");
						if (freshCursor != null) {
							freshCursor.close();
						}
					}
				}
			} else {
				Logger.i(this, "Skip refreshing help videos, returning the cached copy");
			}

		} else {
			Logger.e(this, "CSAppSettings is null, this should never happen..!!");
		}
		
		if (c.getCount() == 0) {
			if (isWelcomeVideo) {
				Logger.e(this, "Unable to find welcome video");

			} else {
				Logger.i(this, "No help Videos found");
			}
		} else {
			if (isWelcomeVideo) {
				Logger.i(this, "Returning welcome video");
			} else {
				Logger.i(this, "Returning help Videos");
			}
		}

		// Tells the Cursor what URI to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}


	/**
	 * Returns true only when the server call completed and produced a non-null result. Every
	 * exception is logged and reported as false, so callers fall back to the local table.
	 */
	public boolean fetchVideosFromServer(Uri uri) {

		boolean isSuccess = false;
		Videos videos = null;

		try {
			Logger.i(this, "Fetching help videos from the server");
			videos = (Videos) RestMethodFactory.getInstance().getRestMethod(RestUtils.VIDEO_CONTENT_URI,
					RestMethodFactory.Method.GET, null, null).execute();

			if (videos != null) {
				Logger.i(this, "Successfully retrieved help videos from the server");
				isSuccess = true;
			} else {
				Logger.e(this, "Videos object is null, network call failed");
			}
		} catch (Exception ex) {
			Logger.i(this, "Exception: Failed to retrieve help videos from server, ex:" + ex);
			Logger.i(this, "Exception Message: " + ex.getMessage());
			ex.printStackTrace();

		}
		return isSuccess;
	}

	@Override
	public String getType(final Uri uri) {
		final String answer;
		switch (sUriMatcher.match(uri)) {
		case VIDEOS:
			answer = VideosContract.CONTENT_TYPE;
			break;

		case VIDEO_ID:
			answer = VideosContract.CONTENT_ITEM_TYPE;
			break;

		case VIDEO_TAGS:
			answer = VideosContract.CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return answer;
	}

	/**
	 * Plain text is the only stream type offered, and it applies only to the list and single-id
	 * URIs.
	 */
	static ClipDescription VIDEO_STREAM_TYPES = new ClipDescription(null, new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });

	public String[] getStreamTypes(final Uri uri, final String mimeTypeFilter) {
		final String[] answer;
		switch (sUriMatcher.match(uri)) {
		case VIDEOS:
			// fall through
		case VIDEO_ID:
			answer = VIDEO_STREAM_TYPES.filterMimeTypes(mimeTypeFilter);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return answer;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(final Uri uri,
			final String mimeTypeFilter, final Bundle opts)
					throws FileNotFoundException {
		final AssetFileDescriptor answer;
		// Tag URIs are not listed in getStreamTypes and fall to its default branch, which throws
		// IllegalArgumentException instead of returning null.
		String[] types = getStreamTypes(uri, mimeTypeFilter);
		if (types != null) {
			Cursor c = query(uri, READ_VIDEO_PROJECTION, null, null, null);
			if (c == null || !c.moveToFirst()) {
				if (c != null) {
					c.close();
				}
				throw new FileNotFoundException("Unable to query " + uri);
			}
			// Ownership of the cursor passes to the pipe writer here. writeDataToPipe closes it
			// once the row is written, so it must not be closed on this path.
			answer = new AssetFileDescriptor(openPipeHelper(uri, types[0], opts, c, this), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
		} else {
			answer = super.openTypedAssetFile(uri, mimeTypeFilter, opts);
		}
		return answer;

	}

	/**
	 * Writes the first row as UTF-8 text, one field per line with an empty line between fields. A
	 * SQL NULL column is printed as the text "null" by PrintWriter.
	 */
	public void writeDataToPipe(final ParcelFileDescriptor output,
			final Uri uri, final String mimeType, final Bundle opts,
			final Cursor c) {
		FileOutputStream fileOut = new FileOutputStream(output.getFileDescriptor());
		PrintWriter fileWriter = null;
		try {
			fileWriter = new PrintWriter(new OutputStreamWriter(
					fileOut, "UTF-8"));
			fileWriter.println(c.getString(READ_VIDEO_CAPTION_INDEX));
			fileWriter.println("");
			fileWriter.println(c.getString(READ_VIDEO_URL_INDEX));
            fileWriter.println("");
            fileWriter.println(c.getString(READ_VIDEO_THUMBNAIL_INDEX));
			fileWriter.println("");
			fileWriter.println(c.getString(READ_VIDEO_LENGTH_INDEX));
			fileWriter.println("");
			fileWriter.println(c.getString(READ_VIDEO_DESC_INDEX));
			fileWriter.println("");
            fileWriter.println(c.getString(READ_VIDEO_TAGS_INDEX));

		} catch (final UnsupportedEncodingException e) {
			Logger.w(this, "Ooops", e);
		} finally {
			// The cursor is closed in every outcome, including a failed writer setup. Flushing
			// before closing the stream pushes buffered text into the pipe.
			c.close();
			if (fileWriter != null) {
				fileWriter.flush();
			}
			try {
				fileOut.close();
			} catch (final IOException e) {
				Logger.w(this, "Failed to close output stream", e);
			}
		}
	}


	@Override
	public Uri insert(final Uri uri, final ContentValues initialValues) {
		// Validates the incoming URI. Inserts are only allowed on the
		// VIDEOS pattern, so this checks for that.
		if (sUriMatcher.match(uri) != VIDEOS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		// If the incoming values map was not null, uses it for the new values.
		if (initialValues != null) {
			// The caller's map is copied, so filling in defaults below never changes it.
			values = new ContentValues(initialValues);

		} else {

			// Otherwise, creates a new ContentValues list
			values = new ContentValues();
		}

		// Sets video caption to empty if absent.
		if (!values.containsKey(VideosContract.COLUMN_NAME_CAPTION)) {
			values.put(VideosContract.COLUMN_NAME_CAPTION, "");
		}

		// Sets video URL value to empty if absent.
		if (!values.containsKey(VideosContract.COLUMN_NAME_URL)) {
			values.put(VideosContract.COLUMN_NAME_URL, "");
		}

		// Sets video Thumbnail URL to empty if absent.
		if (!values.containsKey(VideosContract.COLUMN_NAME_THUMBNAIL)) {
			values.put(VideosContract.COLUMN_NAME_THUMBNAIL, "");
		}
		
		// Sets video Length to 0 if absent.
		if (!values.containsKey(VideosContract.COLUMN_NAME_LENGTH)) {
			values.put(VideosContract.COLUMN_NAME_LENGTH, 0);
		}
		
		// Sets video Description to empty value if absent.
		if (!values.containsKey(VideosContract.COLUMN_NAME_DESC)) {
			values.put(VideosContract.COLUMN_NAME_DESC, "");
		}
		
		// Sets video Tags to empty value if absent.
		if (!values.containsKey(VideosContract.COLUMN_NAME_TAGS)) {
			values.put(VideosContract.COLUMN_NAME_TAGS, "");
		}
		
		// Opens the database object in "write" mode.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// Performs the insert and returns the ID of the new video.
		final long rowId = db.insert(TABLE_NAME, // The table to
				// insert into.
				VideosContract.COLUMN_NAME_CAPTION, // A hack, SQLite
				// sets this
				// column value to
				// null
				// if values is empty.
				values // A map of column names, and the values to insert
				// into the columns.
				);

		// If the insert succeeded, the row ID exists.
		if (rowId > 0) {
			// Creates a URI with the video ID pattern and the new row ID
			// appended to it.
			return ContentUris.withAppendedId(VideosContract.CONTENT_ID_URI_BASE, rowId);
		}

		// If the insert didn't succeed, then the rowID is <= 0. Throws an
		// exception.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(final Uri uri, final String where, final String[] whereArgs) {
		// Opens the database object in "write" mode.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int count;


		switch (sUriMatcher.match(uri)) {

		case VIDEOS:
			count = db.delete(TABLE_NAME, // The database table name
					where, // The incoming where clause column names
					whereArgs // The incoming where clause values
					);
			break;

		case VIDEO_ID:
			// Restricts the WHERE clause to the video ID from the incoming URI
			String pathWhere = VideosContract._ID + " = " + uri.getPathSegments().get(VideosContract.VIDEO_ID_PATH_POSITION);
			// If there were additional selection criteria, append them to the pathWhere
			// clause
			if (where != null) {
				// Caller criteria are parenthesized and joined to the id match with AND, and
				// whereArgs are bound only to the caller's placeholders.
				pathWhere = pathWhere + " AND (" + where + ")";
			}

			// Performs the delete.
			count = db.delete(TABLE_NAME, // The database table name.
					pathWhere, // The final WHERE clause
					whereArgs // The incoming where clause values.
					);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;
	}


	@Override
	public int update(final Uri uri, final ContentValues values, final String where,
			final String[] whereArgs) {
		// Opens the database object in "write" mode.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int count;
		String finalWhere;

		switch (sUriMatcher.match(uri)) {
		case VIDEOS:
			// If the incoming pattern matches the general pattern for videos, does a update
			// based on the incoming "where" columns and arguments.
			count = db.update(TABLE_NAME, // The database table name.
					values, // A map of column names and new values to use.
					where, // The where clause column names.
					whereArgs // The where clause column values to select on.
					);
			break;

		case VIDEO_ID:
			// From the incoming URI, get the video ID
			final String videoId = uri.getPathSegments().get(VideosContract.VIDEO_ID_PATH_POSITION);

			// Starts  the final WHERE clause by restricting it to the
			// desired video ID.
			finalWhere = VideosContract._ID + " = " + videoId;

			// If there were additional selection criteria, append them to the final
			// WHERE clause
			if (where != null) {
				// Caller criteria are parenthesized and joined with AND to the id restriction
				// taken from path segment 1.
				finalWhere = finalWhere + " AND (" + where + ")";
			}

			// Performs the update.
			count = db.update(TABLE_NAME, // The database table name.
					values, // A map of column names and new values to use.
					finalWhere, // The final WHERE clause to use
					// placeholders for whereArgs
					whereArgs // The where clause column values to select on, or
					// null if the values are in the where argument.
					);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;
	}


	/**
	 * Gives tests direct access to the database helper.
	 */
	DatabaseHelper getOpenHelperForTest() {
		return mOpenHelper;
	}
}
