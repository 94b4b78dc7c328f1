/*
 * Keeps one process-wide settings object for the help app. On construction it stores the context
 * and default shared preferences, sets up the cache folders, and starts the launcher,
 * image-download and user-location libraries. It builds a CSAppServiceEndpoints from those
 * preferences when first needed, and the static getters for marketplace, country, realm, server
 * and analytics settings read through it. Server results for videos, FAQs, call issues and account
 * info are cached in fields, each with a failure flag. Videos are also written to the videos
 * content provider, and their thumbnails are queued for download. createOrGetInstance must run
 * before the static getters, which reach the object through getInstance.
 */
package com.amazon.tv.csapp.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.amazon.bueller.netmonapi.NetMon;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.tv.LauncherLibrary;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.csapp.R;
import com.amazon.tv.csapp.model.AccountInfo;
import com.amazon.tv.csapp.model.Click2CallList;
import com.amazon.tv.csapp.model.Faqs;
import com.amazon.tv.csapp.model.Video;
import com.amazon.tv.csapp.model.Videos;
import com.amazon.tv.csapp.provider.VideosContract;
import com.amazon.tv.csapp.rest.JsonHelper;
import com.amazon.tv.util.UserLocation;
import com.amazon.tv.util.UserLocationManager;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Application settings module for CSApp
 */
public class CSAppSettings implements ImageDownloader.ImageDownloadCallback, UserLocationManager.Helper {

	public static final String CONNECTIVITY_LOST_INTENT_STRING = "com.amazon.tv.networkmonitor.CONNECTIVITY_LOST";

	public static final String CONNECTIVITY_RESTORED_INTENT_STRING = "com.amazon.tv.networkmonitor.CONNECTIVITY_RESTORED";

	public static final String EXTRAS_PHONE = "phone";

	public static final String EXTRAS_ISSUE = "issue";

	public static final String ACTION_MAIN_ACTIVITY = "com.amazon.device.settings.action.HELP";

	public static final String ACTION_TUTORIAL_ACTIVITY = "com.amazon.device.settings.action.TUTORIALS";

	public static final String ACTION_FAQ_ACTIVITY = "com.amazon.device.settings.action.FAQ";

	public static final String ACTION_PHONE_ACTIVITY = "com.amazon.device.settings.action.PHONE";

	public static final String ACTION_CONTACT_US_ACTIVITY = "com.amazon.device.settings.action.CONTACT_US";

	public static final String SEARCH_INTENT = "com.amazon.intent.action.SEARCH";

	public static final String VIDEO_PLAYER_NAME = "AndroidVideoView";

	public static final String APP_STORAGE_DIR = "/data/csapp";

	public static final String APP_TEMP_FILE_PREFIX = "tmp";

	/**
	 * Starts with a separator, so the image file sits inside a folder per video: id "42" and
	 * description "Setup" give IMG_DIR/42/csapp_Setup.
	 */
	public static final String APP_PREFIX = "/csapp_";

	/**
	 * Evaluates to "/data/csapp/temp/", the fallback used by getCacheDir and generateImgPath when
	 * setCacheDir has not run.
	 */
	public static final String APP_TEMP_DIR =  APP_STORAGE_DIR+"/temp/";
	
	public static final String APP_IMG_DIR =  "/images";

	public static final String WELCOME_VIDEO_TAG = "welcome";
	
	public static final String EXTRAS_VIDEO_TITLE = "title";
	public static final String EXTRAS_VIDEO_URL = "url";
	public static final String EXTRAS_VIDEO_LENGTH = "length";

  /**
   * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes; clearCacheIfOld compares the time since the last
   * successful video insert against it.
   */
  private static final long CACHE_TIMEOUT = 30 * 60 * 1000;

	/**
	 * Set once by createOrGetInstance; getInstance returns null until then.
	 */
	private static CSAppSettings sInstance;

	private Context mAppContext;

	/**
	 * Static and lazily built; resetAccountCache sets it to null and getServerEndpoints rebuilds
	 * it on the next call.
	 */
	private static CSAppServiceEndpoints serviceEndPoints;

	/**
	 * Each failure flag is set true by its update method on null or invalid data and false on
	 * valid data; a failed update leaves the previously cached object in place.
	 */
	private boolean failedFetchingVideos;

	private boolean failedFetchingIssues;

	private boolean failedFetchingFAQs;

  private boolean failedFetchingAccountInfo;

	/**
	 * To get or create new instance of CSAppSettings
	 * @param context
	 * @return CSAppSettings
	 */
	public static CSAppSettings createOrGetInstance(Context context) {
		// A null context returns null and leaves sInstance untouched; the lock is the given
		// context object, so the check-and-create is serialized only among callers passing that
		// same object.
		if(context != null) {
			synchronized(context) {
				if(sInstance == null) {
					sInstance = new CSAppSettings(context);
				}
			}
			// Later calls return the first instance even if given another context; that first
			// context stays as mAppContext.
			return sInstance;
		}
		return null;
	}
	
	/**
	 * Creates the settings and initializes the libraries it depends on
	 * @param context
	 */
	public CSAppSettings(Context context) {
		
		mAppContext = context;
		// mPrefs is assigned before UserLocationManager.init receives this object as its helper,
		// because the helper methods below read mPrefs and fall back to null when it is unset.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		setAppVersion();
		// Must run before ImageDownloader.initialize, because getImageCacheDir returns the IMG_DIR
		// set here; otherwise the downloader would be given null.
		setCacheDir(context);
		LauncherLibrary.init(context);
	    ImageDownloader.initialize(context, getImageCacheDir());
	    UserLocationManager.init(this, context);
	    Logger.i(this, "Created new CSAppSettings instance..!!");
	}

	/**
	 * Written only by insertVideos after a batch succeeds, and read by clearCacheIfOld; the
	 * initial null PFM makes the first freshness check fail.
	 */
	private static String LAST_REFRESHED_PFM = null;
	private static long LAST_REFRESHED_TIME = 0;

	/**
	 * initialize CSAppSettings instance with CSAppServiceEndpoints details
	 */
	public void initServerEndpoints() {
		
		// The null check and the creation happen under one lock, so callers sharing this instance
		// build the static endpoints object only once.
		synchronized (this) {
			
			if(serviceEndPoints == null) {
				Logger.i(this, "Initializing new CSAppServiceEndpoints instance ..!!");
				serviceEndPoints = new CSAppServiceEndpoints(mPrefs);
			} else {
				Logger.i(this, "CSAppServiceEndpoints already initialized..!!");
			}
			
		}
	}

	/**
	 * @return CSAppSettings serviceEndPoints
	 */
	public static CSAppServiceEndpoints getServerEndpoints() {
		// Rebuilds after a cache reset; if createOrGetInstance has not run, getInstance returns
		// null and this call throws NullPointerException.
		if(serviceEndPoints == null) {
			Logger.i(CSAppSettings.class, "getServerEndpoints: Call to initServerEndpoints()" );
			getInstance().initServerEndpoints();
		
		}

		return serviceEndPoints;
	}
	
	
	/**
	 * @return Preferred marketplace
	 */
	public static String getPFM() {
		// Like getCOR and getRealm, this goes through getServerEndpoints, so any of them can
		// trigger construction of the endpoints.
		return getServerEndpoints().getPFM();
	}

	/**
	 * @return Country of residence
	 */
	public static String getCOR() {
		return getServerEndpoints().getCOR();
	}

	/**
	 * @return Server Realm
	 */
	public static String getRealm() {
		return getServerEndpoints().getRealm();
	}

	/**
	 * Device Serial Number
	 */
	private static String dsn;

	/**
	 * To get the DSN name (getting from amazon account)
	 * @return String dsn
	 */
	public String getDsn() {
		// Only a non-null result is kept in the static field; a missing account or a failed lookup
		// returns null, and the next call tries again.
		if(dsn == null) {
			dsn = getCustomerAttribute(mAppContext, getServerEndpoints().getAccount(), "com.amazon.dcp.sso.token.device.deviceserialname");
		}
		return dsn;
	}

	/**
	 * @return Url of cs-server
	 */
	public static String getServerUrl() {
		return getServerEndpoints().getServerUrl();
	}

	/**
	 * @return ADMS Report Suite ID (str id)
	 */
	public static String getAdmsRsid() {
		return getServerEndpoints().getAdmsRsid();
	}

	/**
	 * @return ADMS Server
	 */
	public static String getAdmsServer() {
		return getServerEndpoints().getAdmsServer();
	}
	
	/**
	 * To get instance of CSAppSettings 
	 * @return CSAppSettings
	 */
	public static CSAppSettings getInstance() {
		return sInstance;
	}


	/**
	 * @param context
	 * @param directedId The account we want the information for
	 * @param key The actual key under which the value is stored
	 * @return String value of the CustomerAttribute
	 */
	private String getCustomerAttribute(Context context, String directedId, String key) {
		// Without a directed account id the store is not queried and null is returned.
		if(directedId != null) {
			CustomerAttributeStore customerAttStore = CustomerAttributeStore.getInstance(context);

			try {

				// Any exception thrown by the request or by get() is caught below, printed and
				// logged, and the method then returns null.
				Bundle attributeBundle = customerAttStore.getAttribute(directedId, key, null, EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class)).get();

				String valueOrAttributeDefault = CustomerAttributeStore.getValueOrAttributeDefault(attributeBundle);
				Logger.d(CSAppServiceEndpoints.class, "CustomerAttribute : " + key + " :"+valueOrAttributeDefault);
				return valueOrAttributeDefault;

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(CSAppServiceEndpoints.class, "Unable to get " + key + " for account : " + directedId);
			}
		}
		
		return null;
	}
	
	public void setCacheDir(Context context) {
		// With a cache folder path C, IMG_DIR becomes C/images; the mkdirs result is not checked.
		CACHE_DIR = context.getCacheDir().getAbsolutePath() ;
		IMG_DIR = CACHE_DIR + APP_IMG_DIR;
		File imgDir = new File(IMG_DIR); 
		if(!imgDir.exists()) {
			imgDir.mkdirs();
		}
	}
	
	public String getImageCacheDir () {
		return IMG_DIR;
	}
	
	public static String getCacheDir() {
		// Falls back to APP_TEMP_DIR until setCacheDir has set CACHE_DIR.
		return CACHE_DIR != null ? CACHE_DIR : APP_TEMP_DIR;
	}

	/**
	 * Static so the static generateImgPath can read them; each construction sets them again.
	 */
	private static String IMG_DIR;
	private static String CACHE_DIR;
	
	/**
	 * Builds base/id/csapp_description and makes sure the path stays under the image folder. When
	 * the file is missing it empties the video's folder and creates a new empty file there.
	 * Returns the absolute path, or null if the path escapes or creation fails.
	 */
	public static String generateImgPath(Video vid) {
		String id = vid.getId();
		File file ;
		String fileName =vid.getDescription();
		File imgDir;
		File baseDir;
		if(IMG_DIR!=null) {
			baseDir = new File(IMG_DIR);
			imgDir = new File(IMG_DIR +"/"+ id);
			file = new File(IMG_DIR + "/" + id + APP_PREFIX + fileName);
		} else {
			baseDir = new File(APP_TEMP_DIR);
			file = new File(APP_TEMP_DIR +"/"+ id + APP_PREFIX + fileName);
			imgDir = new File(APP_TEMP_DIR +"/" + id);
		}
		// Both steps are checked: an id such as "../x" resolves beside the base folder and is
		// rejected, and the file must resolve inside its own video folder.
		if(!isInsideDir(baseDir, imgDir) || !isInsideDir(imgDir, file)) {
			Logger.d(CSAppSettings.class, "Image path outside of image directory for video : " + id);
			return null;
		}
		if(!file.exists()) {
			// Clears the video's folder but keeps the folder itself (false), so an earlier image
			// for the same id under another description is removed before the new empty file is
			// made.
			deleteDir(imgDir, false);
			//create the directory and a new empty file
			try {
				// The mkdir result is ignored; if the folder is still missing, createNewFile
				// throws IOException, which yields null here.
				imgDir.mkdir();
				file.createNewFile();
				Logger.d(CSAppSettings.class, "Create New file : " + file.getAbsolutePath());
			} catch (IOException e) {
				Logger.d(CSAppSettings.class, "IOException to create new file : " + file.getAbsolutePath());
				return null;
			}
		}

		// The file may exist but be empty; insertVideos treats a length of 0 as not yet
		// downloaded.
		return file.getAbsolutePath();

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator requires the target
	 * to be strictly below base: with base /c/images, the path /c/images itself fails, and so does
	 * /c/images2/x. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Deletes the contents of a directory recursively
	 * @param fileOrDirectory file or directory to delete
	 * @param shouldDelDir whether fileOrDirectory itself is deleted too
	 */
	public static void deleteDir(File fileOrDirectory,boolean shouldDelDir) {
		
		// A path that does not exist is left alone; children are always deleted completely (true),
		// while the top folder is deleted only when shouldDelDir is set.
		if(fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
					deleteDir(child, true);

			if(shouldDelDir) {
				fileOrDirectory.delete();
			}
		}
	}
	
	/**
	 * To get the file with the filename
	 * @param filename
	 * @return File in the app storage directory
	 */
	public static File getFile(String filename) {
		Logger.d(CSAppSettings.class, "In getFile  : " + filename);
		// Only builds the path under APP_STORAGE_DIR; nothing is checked or created.
		return new File(APP_STORAGE_DIR,filename);
	}

	/**
	 * To create the File if it doesn't exist
	 * @param filename
	 * @return the File, or null if it already existed
	 */
	public static File getOrCreateFile(String filename) {
		// Returns a new File when it did not exist, or null when it already existed; if
		// createNewFile throws, the error is logged and the File is still returned.
		File file = new File(APP_STORAGE_DIR,filename);
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Logger.i(CSAppSettings.class, "Exception in getOrCreateFile: "+filename);
				e.printStackTrace();
			}
		} else {
			file = null;
		}
		return file;
	}

	/**
	 * Default shared preferences, also passed to CSAppServiceEndpoints and used for the persisted
	 * user location.
	 */
	private SharedPreferences mPrefs;

	/**
	 * These getters return the given default when mPrefs is unset.
	 */
	public boolean getBoolean(String name, boolean defaultVal) {
		if (mPrefs != null) {
			return mPrefs.getBoolean(name, defaultVal);
		}
		return defaultVal;
	}

	public String getString(String key, String defaultVal) {
		if (mPrefs != null) {
			return mPrefs.getString(key, defaultVal);
		}
		return defaultVal;
	}

	public float getFloat(String key, float defaultVal) {
		if (mPrefs != null) {
			return mPrefs.getFloat(key, defaultVal);
		}
		return defaultVal;
	}

	/**
	 * JSON logging is off unless the logJson preference is set.
	 */
	private static final String SETTING_LOG_JSON = "logJson";
	private static final boolean LOG_JSON = false;

	/**
	 * True if JSON debugging is turned on.
	 */
	public boolean shouldLogJson() {
		return getBoolean(SETTING_LOG_JSON, LOG_JSON);
	}

	/**
	 * Allows the logging of JSON to be enabled. No error checking or
	 * notification sent.
	 */
	public void setLogJson(boolean shouldLog) {
		// commit() writes synchronously, unlike the apply() used in persistUserLocation.
		mPrefs.edit().putBoolean(SETTING_LOG_JSON, shouldLog).commit();
	}

	public InputStream openMockDataFile(Uri uri) throws IOException {
		AssetManager assetManager = mAppContext.getAssets();
		// Drops the first character of the scheme-specific part: "asset:/mock/faqs.json" gives
		// "/mock/faqs.json", which is opened as "mock/faqs.json" from assets.
		return assetManager.open(uri.getSchemeSpecificPart().substring(1));
	}



	/**
	 * Cached server results: only valid updates replace them, and resetAccountCache sets them to
	 * null (onUserLocationChanged can also clear accountInfo alone).
	 */
	private Faqs faqs;
	private Click2CallList c2cIssueList;
	private Videos videos;
	private AccountInfo accountInfo;

	/**
	 * Builds a simple failsafe FAQ with the list of faqs saved at values/strings.xml
	 * 
	 * @return the failsafe FAQ
	 */
	public Faqs getFailSafeFAQ() {
		// With cached FAQs those are returned; otherwise the bundled JSON string resource is
		// parsed again on each call, and the result is not stored in faqs.
		if (faqs != null) {
			return faqs;
		}

		Logger.i(this,
				"Returning offline quick tips, since no Faqs were found");
		Resources resources = mAppContext.getResources();
		String offlineFaqJson = resources.getString(R.string.offline_faq_json);
		Logger.i(this, "Offline FAQ string : " + offlineFaqJson);
		Faqs failsafeFaqs = null;
		try {

			failsafeFaqs = JsonHelper.processJson(offlineFaqJson.getBytes(), TypeFactory
					.defaultInstance().uncheckedSimpleType(Faqs.class));
			if(DeviceInfo.getInstance().getDeviceType().equals(DeviceInfo.DeviceType.DEVICE_148)) {
				// Only the entry at index 4 is removed, so six quick tips become five.
				if(failsafeFaqs.getFaqs().size() > 4) {
					Logger.i(this,"Removing the 5th quick tip");
					failsafeFaqs.getFaqs().remove(4);
				}
			}

		} catch (IOException e) {
			// On a parse failure the method returns null.
			Logger.e(this, "Unable to get Fail safe FAQs");
		}
		return failsafeFaqs;
	}

  /**
   * Returns an AuthenticationMethodFactory to the primary account if one is set.
   */
  public AuthenticationMethodFactory getAmazonAuthenticationFactory() {
    AuthenticationMethodFactory authFactory;
    // getServerEndpoints rebuilds the endpoints if a cache reset cleared them.
    String directedId = getServerEndpoints().getAccount();
    
    // Without a primary account, the factory is created without one.
    if (directedId != null) {
      Logger.d(this, "Creating AuthenticationMethodFactory using the primary account");
      authFactory = new AuthenticationMethodFactory(mAppContext, directedId); 
    } else {
      Logger.d(this, "Creating AuthenticationMethodFactory");
      authFactory = new AuthenticationMethodFactory(mAppContext);
    }
    
    return authFactory;
  }

  public void updateVideosCache(Videos videos) {
		// Null or invalid data only sets the failure flag; valid data replaces the cache and is
		// written to the provider.
		if (videos == null || !videos.isValid()) {
			Logger.i(this, "updateIssuesCache: Failed to fetch HelpVideos");
			this.failedFetchingVideos = true;
		} else {
			this.videos = videos;
			this.failedFetchingVideos = false;
			insertVideos(videos);

			Logger.i(this, "updateVideosCache: HelpVideos updated..!!");
		}
	}

	/**
	 * Runs as one batch: the first operation deletes every row at the content URI, then one insert
	 * follows per video, so the table is replaced with this list.
	 */
	private void insertVideos(Videos videos) {
		if (videos != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			// Delete all rows
			ops.add(ContentProviderOperation.newDelete(
					VideosContract.CONTENT_URI).build());

			// Add new rows
			for (Video v : videos.getVideos()) {
				ContentValues values = new ContentValues();
				values.put(VideosContract.COLUMN_NAME_URL, v.getUrl());
				values.put(VideosContract.COLUMN_NAME_CAPTION, v.getCaption());
				values.put(VideosContract.COLUMN_NAME_THUMBNAIL, v.getThumbnailURL());
				values.put(VideosContract.COLUMN_NAME_DESC, v
						.getCaption());
				values.put(VideosContract.COLUMN_NAME_TAGS, v.getTagsAsString());
				values.put(VideosContract.COLUMN_NAME_LENGTH, v.getLength());

				ops.add(ContentProviderOperation.newInsert(
						VideosContract.CONTENT_URI).withValues(values).build());
				
				// The insert is already queued, so a null path (escaping the folder or failed
				// creation) skips only the thumbnail download.
				String imgPath = generateImgPath(v);
				if(imgPath == null) {
					continue;
				}
				File file = new File(imgPath);
				// A non-empty file counts as already cached; a missing or empty file starts a
				// download of up to 800 by 800 into that path.
				if(file.exists()) {
					if(file.length() > 0) {
						continue;
					}
				}
				Logger.d(this, "Caching image now : " + imgPath);
				ImageDownloader.getInstance().downloadImage(v.getThumbnailURL(), imgPath, 800, 800, this);
			}

			// If applyBatch fails, the stack trace is printed, observers are not notified, and the
			// refresh time and PFM keep their old values.
			try {
				ContentProviderResult[] results = mAppContext
						.getContentResolver()
						.applyBatch(VideosContract.AUTHORITY, ops);
				Logger.d(this,
						"Update videos using batch transcation operation to DB : "
								+ results.length);

				// Notify content change
				mAppContext.getContentResolver().notifyChange(VideosContract.CONTENT_URI, null);
				Logger.d(this, "Notify any ContentObservers listnening");
				
				// Records the refresh time and marketplace for clearCacheIfOld; getPFM may rebuild
				// the endpoints.
				LAST_REFRESHED_TIME = System.currentTimeMillis();
				LAST_REFRESHED_PFM = getPFM();
				
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	public Videos getVideos() {
		return videos;
	}

	public void updateIssuesCache(Click2CallList c2cIssues) {
		// Same pattern as the videos cache: only valid data replaces the list, and a failure
		// leaves the old list and sets the flag.
		if (c2cIssues != null && c2cIssues.isValid()) {
			this.c2cIssueList = c2cIssues;
			this.failedFetchingIssues = false;

			Logger.i(this, "updateIssuesCache, IssueList updated..!!");

		} else {
			Logger.i(this, "updateIssuesCache: Failed to fetch the IssueList");
			this.failedFetchingIssues = true;
		}
	}

	public Click2CallList getC2cIssueList() {
		return c2cIssueList;
	}

	public void updateAccountInfo(AccountInfo accountInfo) {
		if (accountInfo != null && accountInfo.isValid()) {
			this.accountInfo = accountInfo;
			this.failedFetchingAccountInfo = false;
		} else {
			this.failedFetchingAccountInfo = true;
		}
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public boolean accountHasPhoneNumber() {
		// True when either the mobile or the voice phone list is non-empty; a null accountInfo
		// gives false.
		if (accountInfo != null
				&& ((accountInfo.getMobilePhone() != null
						&& accountInfo.getMobilePhone().size() > 0)
						|| (accountInfo.getVoicePhone() != null
						&& accountInfo.getVoicePhone().size() > 0))) {

			return true;
		}

		return false;
	}

	public void updateFaqsCache(Faqs faqs) {
		if (faqs != null && faqs.isValid()) {
			this.faqs = faqs;
			this.failedFetchingFAQs = false;
		} else {
			this.failedFetchingFAQs = true;
		}
	}

	public Faqs getFAQ() {
		return faqs;
	}

	public boolean isFailedFetchingVideos() {
		return this.failedFetchingVideos;
	}

	public boolean isFailedFetchingFAQs() {
		return this.failedFetchingFAQs;
	}

	public boolean isFailedFetchingIssues() {
		return this.failedFetchingIssues;
	}

	public boolean isFailedFetchingAccountInfo() {
		return this.failedFetchingAccountInfo;
	}

	/**
	 * Volatile so a write from the broadcast handler is seen by threads that call
	 * isNetworkConnected; it starts as true.
	 */
	private volatile boolean networkConnected = true;

	/**
	 * Set by ConnectivityChangeHandler from the connectivity broadcasts.
	 */
	public void setNetworkConnected(boolean connected) {
		this.networkConnected = connected;
	}

	// Check the status of network connectivity
	public boolean isNetworkConnected() {
		// A disconnect broadcast, or any NetMon state other than CONNECTED, counts as disconnected.
		if (!networkConnected || NetMon.getLastKnownConnectionState(mAppContext).compareTo(
				NetMon.ConnectionState.CONNECTED) != 0) {
			// The NetMon state is read again here just for the log message.
			Logger.i(this,
					"No network connectivity, lat know connection state :"
							+ NetMon.getLastKnownConnectionState(mAppContext));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The result is ignored; whether a later refresh downloads again depends only on the
	 * file-length check in insertVideos.
	 */
	@Override
	public void downloadFinished(boolean successful) {
	}

	/**
	 * Clears the four cached results and the static endpoints so they are rebuilt from the
	 * preferences; the failure flags and the last-refresh markers are kept.
	 */
	private void resetAccountCache() {
		videos = null;
		accountInfo = null;
		c2cIssueList= null;
		faqs = null;
		serviceEndPoints = null;
		Logger.i(this, "Account cache cleared.");
	}

	/**
	 * Returns false only when the endpoints exist, the marketplace matches the last refresh, and
	 * less than 30 minutes have passed. At 10 minutes (600,000 < 1,800,000 ms) the cache is kept;
	 * at 31 minutes, or after a marketplace change, it is cleared and true is returned. Null
	 * endpoints return true without clearing anything.
	 */
	public boolean clearCacheIfOld() {
		if(serviceEndPoints != null) {
			//Do not clear the cache if PFM has not changed and the cache is still fresh
			if(getPFM().equals(LAST_REFRESHED_PFM)) {
				long cacheTime = System.currentTimeMillis() -LAST_REFRESHED_TIME;
				if(cacheTime < CACHE_TIMEOUT) {
					Logger.d(this, "clearCacheIfOld:No, Use the cached copy :"+cacheTime/(60*1000)+" mins ago");
					return false;
				}
			}
			Logger.i(this, "clearCacheIfOld:Yes, clearing the acount cache..!!");
			resetAccountCache();
		}
		return true;
	}

  /**
   * Saves the country and marketplace under the keys from Constants; apply() writes
   * asynchronously, and nothing is saved if mPrefs is unset.
   */
  @Override
  public void persistUserLocation(UserLocation userLocation) {
    if (mPrefs != null) {
      final String countryOfResidence = userLocation.getCountryOfResidence();
      final String preferredMarketplace = userLocation.getPreferredMarketplace();

      mPrefs.edit()
          .putString(Constants.SETTING_KEY_COUNTRY_OF_RESIDENCE, countryOfResidence)
          .putString(Constants.SETTING_KEY_PREFERRED_MARKETPLACE, preferredMarketplace)
          .apply();
    }
  }

  /**
   * Reads the same two keys with null defaults, so either part is null if it was never saved.
   */
  @Override
  public UserLocation getPersistedUserLocation() {
    if (mPrefs != null) {
      return new UserLocation(
          mPrefs.getString(Constants.SETTING_KEY_COUNTRY_OF_RESIDENCE, null),
          mPrefs.getString(Constants.SETTING_KEY_PREFERRED_MARKETPLACE, null));
    }

    return null;
  }

  @Override
  public void reportUserLocationRetrievalMetric(UserLocation userLocation, String failureReason) {
    // no-op
  }

  @Override
  public void onUserLocationChanged(UserLocation userLocation) {
    // A null location or marketplace is ignored. The same marketplace drops only the account info.
    // A new marketplace clears every cache, then notifies the videos URI so observers reload.
    if (userLocation != null && userLocation.getPreferredMarketplace() != null) {
        if (userLocation.getPreferredMarketplace().equals(CSAppSettings.getPFM())) {
          Logger.i(this, "PFM Unchanged, just clear the accountInfo..!!" );
          accountInfo = null;
        } else {
          Logger.i(this, "User`s PFM changed");
          resetAccountCache();

          Logger.i(this, "Notify content observes to refresh");
          mAppContext.getContentResolver().notifyChange(VideosContract.CONTENT_URI, null);
        }
    } else {
      Logger.i(this, "Ignoring onUserLocationChanged, either userLocation or getPreferredMarketplace is null; userLocation :" + userLocation);
    }
  }

  @Override
  public String getCurrentAccount() {
    return LauncherLibrarySettings.getInstance().getAmazonAccount();
  }

	/**
	 * To get app version details
	 */
	private void setAppVersion() {
		// Stores versionName in the static field; if the package lookup fails it stays null.
		final PackageManager pm = mAppContext.getPackageManager();

		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(mAppContext.getPackageName(), 0);
			mAppVersion = pInfo.versionName;

			Logger.i(this, "CSApp version : " + mAppVersion);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(this,"NameNotFoundException, unable to get app version");
		}

	}

	/**
	 * Static so getAppVersion works without an instance, but it is only filled once the
	 * constructor has run.
	 */
	private static String mAppVersion;

	private static String mEncryptedDeviceTypeId;

	public static String getAppVersion() {
		return mAppVersion;
	}

	/**
	 * @return Returns the encrypted device type ID.
	 */
	public static String getEncryptedDeviceTypeId() {
		// Cached after the first non-null value from DeviceInfo; a null result is fetched again on
		// the next call.
		if (mEncryptedDeviceTypeId == null) {
			mEncryptedDeviceTypeId = DeviceInfo.getInstance()
					.getEncryptedDeviceTypeId();
			Logger.d(CSAppSettings.class, "DeviceTypeId: " + mEncryptedDeviceTypeId );
		}
		return mEncryptedDeviceTypeId;
	}

}
