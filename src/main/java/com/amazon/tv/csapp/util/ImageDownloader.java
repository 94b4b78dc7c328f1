package com.amazon.tv.csapp.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.ClientProtocolException;

/**
 * Utility class for downloading images from URL. These images can be stored
 * locally for consistency or used to fill image views
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageDownloader {

    /** Default maximum image width for the "URL Hack." */
    private static final int DEFAULT_MAX_IMAGE_WIDTH_FOR_URL_HACK = 600;

    /** Default maximum image height for the "URL Hack." */
    private static final int DEFAULT_MAX_IMAGE_HEIGHT_FOR_URL_HACK = 600;

    /**
     * Set only by initialize. Until then, getInstance returns null.
     */
    private static ImageDownloader sInstance = null;

    /**
     * Shared by every task in every thread. All access synchronizes on the list itself.
     */
    private static LinkedList<Bitmap> sBitmapPool = new LinkedList<Bitmap>();

    /** Directory for cached images. */
    private final File mCacheDirectory;

    /**
     * Getter for the image downloader instance.
     *
     * @return The image downloader instance
     */
    public static ImageDownloader getInstance() {
        // This only logs; callers still receive null and must check for it.
        if (sInstance == null) {
            Logger.e(ImageDownloader.class, "Image Downloader not initalized! Returning null!");
        }
        return sInstance;

    }

    /**
     * Initialize function for the image downloader singleton.
     *
     * @param appContext Application context
     * @param cacheDirectory Media cache directory
     */
    public static void initialize(Context appContext, String cacheDirectory) {
        // A second call is ignored, and the first cache directory stays in use.
        if (sInstance == null) {
            sInstance = new ImageDownloader(appContext, new File(cacheDirectory));
        } else {
            Logger.e(ImageDownloader.class, "Image Downloader already initalized!");
        }
    }

    /**
     * Constructor for ImageDownloader. This is private because it is used as a
     * singleton through {@link #initialize(Context, String)}. The provided cache
     * directory is created if it does not exist yet.
     *
     * @param applicationContext Application context
     * @param cacheDirectory The caching directory for temporary image files
     */
    private ImageDownloader(Context applicationContext, File cacheDirectory) {
        mCacheDirectory = cacheDirectory;
        if (!mCacheDirectory.exists()) {
            // Failure is only logged. Later writes into the directory then fail with
            // FileNotFoundException, which the task catches.
            if (!mCacheDirectory.mkdirs()) {
                Logger.e(ImageDownloader.class, "Image Downloader cannot create cache directory!");
            }
        }
    }

    /** Clear all images in the cache directory */
    public void clearImageCache() {
        // listFiles returns null if the path is not a directory or cannot be read. Delete results
        // are ignored, and a subdirectory that still has contents is not removed.
        if (mCacheDirectory.listFiles() != null) {
            for (File f : mCacheDirectory.listFiles()) {
                f.delete();
            }
        }
    }

    /**
     * Download an image to a specific location. The callback will get executed
     * on the UI thread once the download is complete. The result object will
     * indicate whether the download was successful.
     *
     * @param url
     *            The URL of the media
     * @param localPath
     *            The path on the local filesystem to which the file should be
     *            saved
     * @param maxWidth The maximum desired width of the image
     * @param targetHeight The desired height of the image
     * @param callback
     *            The callback that will be triggered once the download is done
     * @param waitForCache
     *            Whether the download should be queued on the serial executor
     *            instead of the thread pool executor
     */
    public void downloadImage(String url, String localPath, int maxWidth, int targetHeight, ImageDownloadCallback callback, boolean waitForCache) {
        // One task either way, so the local path is written once and the callback runs once.
        if (waitForCache) {
            new ImageCacheWorkerTask(url, localPath, maxWidth, targetHeight, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            downloadImage(url, localPath, maxWidth, targetHeight, callback);
        }
    }

    /**
     * Download an image to a specific location on the thread pool executor.
     */
    public void downloadImage(String url, String localPath, int maxWidth, int targetHeight, ImageDownloadCallback callback) {
        new ImageCacheWorkerTask(url, localPath, maxWidth, targetHeight, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Download an image from an URL and set it as the image of an image view.
     *
     * @param url
     *            The image URL to download
     * @param imageView
     *            The image view to set the image on
     */
    public void setImageViewFromUrl(String url, ImageView imageView) {
        new DownloadImageTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Internal class for cache worker threads. They download images from URLs
     * to a specified directory.
     */
    private class ImageCacheWorkerTask extends AsyncTask<Void, Void, Boolean> {

        private final ImageDownloadCallback mCallback;

        /** URL of the resource to download. */
        private final String mUrl;

        /** Local path to which image will be downloaded. */
        private final String mLocalPath;

        /** Maximum image width for the "URL Hack" */
        private final int mMaxWidth;

        /** Height for the "URL Hack" */
        private final int mTargetHeight;

        /**
         * Constructor for Image Cache Worker Task
         *
         * @param url
         *            The URL of the resource to download
         * @param localPath
         *            The local path to which the image will be saved
         * @param callback
         *            The callback to run after the file is downloaded
         */
        public ImageCacheWorkerTask(String url, String localPath, int maxWidth, int targetHeight, ImageDownloadCallback callback) {
        	mMaxWidth = maxWidth;
        	mTargetHeight = targetHeight;
            // The URL is rewritten on the calling thread, and the rewritten form is the one used
            // in log messages.
            mUrl = URLHacks.insertDimensions(url, mMaxWidth, mTargetHeight);
            mLocalPath = localPath;
            mCallback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File imageFile = new File(mLocalPath);

            Bitmap decodedBitmap = null;
            Bitmap resizedBitmap = null;

            HttpURLConnection urlConnection = null;
            InputStream imageStream = null;
            OutputStream fileOut = null;
            boolean success = false;

            try {
                // The target file is truncated before any network access. On any failure it is
                // left empty or partial, which is why the finally block deletes it unless success
                // was set.
                fileOut = new BufferedOutputStream(new FileOutputStream(imageFile, false));

                // Follow 301 (Moved Permanently) and 302 (Found) redirects manually.
                urlConnection = (HttpURLConnection) new URL(mUrl).openConnection();
                while (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {

                    // Closes the redirect response's stream before the connection is replaced.
                    IOUtils.closeQuietly(urlConnection.getInputStream());

                    /* reopen urlConnection to the redirection address. */
                    urlConnection = (HttpURLConnection) new URL(urlConnection.getHeaderField("Location")).openConnection();
                }
                imageStream = new BufferedInputStream(urlConnection.getInputStream());

                // See how big the image is to decide whether to re-request.
                BitmapFactory.Options opts = readImageSize(imageStream);

                if (opts != null) {
                    // Decode the bitmap to a reusable bitmap object.
                    decodedBitmap = getBitmap(opts.outWidth, opts.outHeight);
                    opts = new BitmapFactory.Options();
                    // The pool lookup matches width and height exactly, so the decoder can write
                    // the full-scale image straight into this bitmap instead of allocating a new
                    // one.
                    opts.inBitmap = decodedBitmap;

                    // The reused bitmap already has the image's size, so decode
                    // at full scale.
                    opts.inSampleSize = 1;

                    Bitmap b = BitmapFactory.decodeStream(imageStream, null, opts);

                    // Make sure the pooled bitmap was actually reused.
                    if (b != decodedBitmap) {
                        throw new RuntimeException("Error in bitmap recycling logic");
                    }
                } else {
                    // The stream could not be rewound; request the image again
                    // and decode it directly, mutable so that it can be pooled.
                    IOUtils.closeQuietly(imageStream);
                    IOUtils.close(urlConnection);
                    // Opens a new request to the address the current connection was made to, which
                    // is the last redirect target, so the redirects are not followed again. getURL
                    // still works after the connection is closed.
                    urlConnection = (HttpURLConnection) urlConnection.getURL().openConnection();
                    imageStream = new BufferedInputStream(urlConnection.getInputStream());
                    opts = new BitmapFactory.Options();
                    opts.inMutable = true;
                    decodedBitmap = BitmapFactory.decodeStream(imageStream, null, opts);
                }

                // If decoding worked, transfer the image file.
                if (decodedBitmap != null) {
                    resizedBitmap = getResizedBitmap(decodedBitmap);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                    success = true;
                } else {
                    // decoding the returned bitmap bombed out.
                    Logger.e(this, "Failed to download image from: " + mUrl);
                }
            } catch (FileNotFoundException e) {
                Logger.e(this, "Unable to write image to disk!", e);
            } catch (ClientProtocolException e) {
                Logger.e(this, "Error in HTTP protocol on client.", e);
            } catch (IllegalStateException e) {
                Logger.e(this, "Illegal state in image URL: " + mUrl, e);
            } catch (IllegalArgumentException e) {
                Logger.e(this, "Illegal Argument in image URL: " + mUrl, e);
            } catch (IOException e) {
                Logger.e(this, "IO exception in image caching. ", e);
            } catch (Exception e) {
                Logger.e(this, "Exception while downloading image", e);
            } finally {
                // Make sure we close any streams created.
                if (imageStream != null) {
                    IOUtils.closeQuietly(imageStream);
                }

                if (fileOut != null) {
                    IOUtils.closeQuietly(fileOut);
                }

                // Release all the other resources we may have used.
                if (urlConnection != null) {
                    IOUtils.close(urlConnection);
                }

                // Both bitmaps go back to the pool whether or not the download succeeded.
                if (decodedBitmap != null) {
                    addBitmapToPool(decodedBitmap);
                }

                if (resizedBitmap != null) {
                    // getResizedBitmap may return its input. Pooling the same object twice would
                    // let two later tasks get the same bitmap.
                    if (resizedBitmap != decodedBitmap) {
                        addBitmapToPool(resizedBitmap);
                    }
                }

                // make sure no corrupted files are left.
                if (!success && imageFile.exists()) {
                    Logger.e(this, "Deleting corrupted image file :" + mUrl);
                    imageFile.delete();
                }
            }

            // Report success based on whether the image file exists.
            if (!imageFile.exists()) {
                Logger.e(this, "Downloading image failed: " + mUrl);
                return false;
            } else {
                return true;
            }
        }

        /**
         * Read the image size off of the stream without actually decoding it into
         * memory. Mark the spot in the stream to return to before decoding.
         *
         * @param stream
         *            InputStream to decode
         * @return Bitmap.Options describing the input stream image, or null if
         *         the stream could not be reset
         */
        private BitmapFactory.Options readImageSize(InputStream stream) {
            // Reset only works while no more than 1024 bytes have been read past this mark. If
            // decoding the header reads further, reset throws and the caller gets null, so it
            // requests the image again instead of decoding from this stream.
            stream.mark(1024);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds, only outWidth and outHeight are filled and no pixel memory
            // is allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, opts);
            try {
                stream.reset();
            } catch (IOException e) {
                opts = null;
            }
            return opts;
        }

        /**
        * Get an existing bitmap from the pool of bitmaps that match the requested
        * size or create a new bitmap of that size.
        *
        * @param width The requested bitmap width
        * @param height The requested bitmap height
        * @return A bitmap of the requested size
        */
        private Bitmap getBitmap(int width, int height) {
            Bitmap result = bitmapPoolLookup(width, height);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return result;
        }

        /**
        * Searches whatever bitmaps might be in the bitmap pool for one of an
        * equal size to the requested one. Those found will be removed from the
        * bitmap pool and returned. Otherwise, null is returned.
        *
        * @param width
        * @param height
        * @return Bitmap that was in the bitmap pool or null.
        */
        private Bitmap bitmapPoolLookup(int width, int height) {
           Bitmap result = null;
           synchronized (sBitmapPool) {
               ListIterator<Bitmap> iter = sBitmapPool.listIterator();
               while (iter.hasNext()) {
                   Bitmap b = iter.next();
                   // The first bitmap with exactly the same dimensions is taken out of the pool,
                   // so no two tasks hold it at once.
                   if (b.getWidth() == width && b.getHeight() == height) {
                       result = b;
                       iter.remove();
                       break;
                   }
               }
           }
           return result;
        }

       /**
        * Add a bitmap to the pool for later re-use
        *
        * @param b Bitmap to add to the pool for later re-use.
        */
       private void addBitmapToPool(Bitmap b) {
           synchronized (sBitmapPool) {
               // New entries go to the front, so lookups find the most recently returned bitmap
               // first.
               sBitmapPool.addFirst(b);
           }
       }

        /**
         * Get a resized copy of the bitmap to fit within the desired height and
         * maximum width
         *
         * @param bitmap
         *            The bitmap to resize or return
         * @return The bitmap that will fit within the desired width and height.
         *         Possibly just the bitmap that was passed straight through from
         *         params.
         */
        private Bitmap getResizedBitmap(Bitmap bitmap) {

            // If the bitmap doesn't need to be resized, just return the
            // bitmap.
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();
            // The source is passed through unchanged only when its width fits and its height
            // equals the target exactly.
            if ((sourceWidth <= mMaxWidth) && (sourceHeight == mTargetHeight)) {
                return bitmap;
            }

            // determine aspect ratio
            float ratio = Math.min((float) mMaxWidth / sourceWidth, (float) mTargetHeight / sourceHeight);
            int width = Math.round(sourceWidth * ratio);
            int height = Math.round(sourceHeight * ratio);

            // get a bitmap for the scaled image
            Bitmap scaledBitmap = getBitmap(width, height);

            // Set up source and destination rectangles
            // for the scaling operation.
            Paint paint = new Paint();
            // Filter the bitmap while scaling.
            paint.setFilterBitmap(true);
            Rect source = new Rect(0, 0, sourceWidth, sourceHeight);
            // The destination covers the whole scaled bitmap, because getBitmap returned it at
            // exactly width x height.
            Rect dest = new Rect(0, 0, width, height);

            // draw the source bitmap scaled into the new one
            Canvas canvas = new Canvas();
            canvas.setBitmap(scaledBitmap);
            canvas.drawBitmap(bitmap, source, dest, paint);
            // Detaches the canvas so it keeps no reference to a bitmap that is about to go back
            // into the pool.
            canvas.setBitmap(null);
            return scaledBitmap;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Called without a null check, so a callback must always be supplied.
            mCallback.downloadFinished(result);
        }
    }

    /**
     * Callback object for a image downloading task. It will be triggered on the
     * Activity's main thread and can be used for updating other UI elements
     */
    public interface ImageDownloadCallback {
        /**
         * Method which will be called once the download has finished
         *
         * @param success
         *            Whether the download was successful
         */
        public void downloadFinished(boolean success);
    }

    /**
     * AsyncTask class to download an image from an URL on a separate thread.
     * Once this is downloaded, it gets set on an image view on the UI thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /** Image view for displaying the downloaded image */
        private ImageView mImageView;
        
        private ObjectCallback<Bitmap> mCallback;

        /**
         * Each constructor sets only one target. The other stays null and is skipped in
         * onPostExecute.
         */
        public DownloadImageTask(ImageView imageView) {
            mImageView = imageView;
        }
        
        public DownloadImageTask(ObjectCallback<Bitmap> callback) {
        	mCallback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; any extra arguments are ignored.
            String url = urls[0];
            url = URLHacks.insertDimensions(url, DEFAULT_MAX_IMAGE_WIDTH_FOR_URL_HACK, DEFAULT_MAX_IMAGE_HEIGHT_FOR_URL_HACK);

            Bitmap downloadedImage = null;
            InputStream in = null;
            try {
                in = new URL(url).openStream();
                downloadedImage = BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
                Logger.e(this, "MalformedURLException when downloading image for image view.", e);
            } catch (IOException e) {
                Logger.e(this, "IOException when downloading image for image view.", e);
            } finally {
                IOUtils.closeQuietly(in);
            }

            return downloadedImage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // On failure the view keeps its current image, but a callback still receives null.
            if (result != null && mImageView != null) {
                mImageView.setImageBitmap(result);
            }
            if (mCallback != null) {
            	mCallback.onCallback(result);
            }
        }

    }

    /**
     * This contains functions which might hack the URLs associated with images to
     * fetch different images. Use of these methods should be treated carefully.
     * These methods may also have undesirable side-effects.
     */
    private static final class URLHacks {

        /**
         * Modify an image URL, in an unsanctioned way, to get a desired size. The
         * URL can be modified into a lot of different forms. To avoid accidentally
         * accessing an image type which hasn't been tested, we only allow specific
         * domains to be modified.
         *
         * @param origUrl
         *            The original, unmodified URL.
         * @param x
         *            The desired width.
         * @param y
         *            The desired height.
         * @return A new url with amazon and imdb hacks applied to try to obtain
         *         an image of the requested size.
         */
        public static String insertDimensions(String origUrl, int x, int y) {
            String url = origUrl;

            Uri uri = Uri.parse(url);
            String authority;
            if (uri != null && uri.getAuthority() != null) {
                // Locale.US keeps lowercasing independent of the device locale, so the domain
                // check behaves the same everywhere.
                authority = uri.getAuthority().toLowerCase(Locale.US);
                // Only hosts containing one of the listed domains are rewritten. Every other URL
                // is returned unchanged.
                if (authority.contains("amazon.com") || authority.contains("imdb.com")) {

                    // Insert the size markers before the file extension.
                    int idx = url.lastIndexOf(".");
                    String prefix = url.substring(0, idx);
                    String suffix = url.substring(idx);
                    url = prefix + "_SX" + x + "_SY" + y + "_" + suffix;
                }
            }
            return url;

        }
    }

}
