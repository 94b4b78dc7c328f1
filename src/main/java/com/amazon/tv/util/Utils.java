package com.amazon.tv.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.amazon.dcp.settings.SettingStringList;
import com.amazon.dcp.settings.SettingsCache;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.sics.IFileIdentifier;
import com.amazon.tv.UnhandledException;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.uilibrary.R;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    private static final Pattern ANY_BUT_DIGITS = Pattern.compile("[^\\d]+");

    public static String getOnlyDigits(String numberWithAdditionalCharacters) {
        if (numberWithAdditionalCharacters != null) {
            // Strips every non-digit, so "a1-2b3" gives "123". Input with no digits gives an empty
            // string, while null input gives null.
            return ANY_BUT_DIGITS.matcher(numberWithAdditionalCharacters).replaceAll("");
        }
        return null;
    }

    public static int clamp(int val, int min, int max) {
        // min is tested first, so a value below min returns min even if min exceeds max.
        return (val < min) ? min : (val > max) ? max : val;
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing stream!", e);
            }
        }
    }

    /**
     * Tests whether or not a view is within the screen bounds.
     *
     * @param view View to test.
     *
     * @return true if the view is within screen bounds, false if not.
     */
    public static boolean isViewWithinScreenBounds(View view) {
        int[] loc = {-1, -1};
        view.getLocationOnScreen(loc);
        int x0 = loc[0];
        int x1 = x0 + view.getWidth();
        int y0 = loc[1];
        int y1 = y0 + view.getHeight();
        Context ctx = view.getContext();
        // Without a context the screen size is unknown, and the view is reported as outside.
        if (ctx != null) {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Point screenSize = new Point();
            wm.getDefaultDisplay().getSize(screenSize);
            // Any overlap with the screen counts, so a partially visible view returns true. A view
            // at x=-50 with width 100 has x1=50 and is inside. Touching an edge also counts.
            return !(x1 < 0 || x0 > screenSize.x ||
                    y1 < 0 || y0 > screenSize.y);
        }
        return false;
    }

    public interface RowDataProvider<T> {
        /**
         * Get the data for a row item.
         *
         * @param data The row item.
         *
         * @return The row data. If <code>null</code>, the row data is skipped.
         */
        String[] getRowData(T data);
    }

    /**
     * Save an iterable collection as a CSV file.
     *
     * @param context        Context. Shouldn't be <code>null</code>.
     * @param fileName       File name. Shouldn't be <code>null</code>.
     * @param columnNames    Column names.
     * @param rows           Rows.
     * @param rowDataFetcher Row data provider.
     * @param <T>            The type of the row object.
     *
     * @throws IOException
     */
    public static <T> void saveCsvFile(Context context, String fileName,
            String[] columnNames, Iterable<T> rows, RowDataProvider<T> rowDataFetcher)
            throws IOException {

        PrintStream out = null;
        FileOutputStream outStream = null;

        try {
            // MODE_PRIVATE replaces any existing file of this name.
            outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // PrintStream reports write errors through its error flag rather than by throwing.
            // Only opening the file and closing outStream can raise the declared IOException.
            out = new PrintStream(outStream);

            StringBuffer line = new StringBuffer();
            Utils.writeCsvData(line, columnNames);
            out.println(line);

            for (T rowData : rows) {
                String[] rowDataArray = rowDataFetcher.getRowData(rowData);
                if (rowDataArray != null) {
                    line = new StringBuffer();
                    Utils.writeCsvData(line, rowDataArray);
                    out.println(line);
                }
            }

            out.flush();
        } finally {
            // Closing the underlying stream in finally releases the file even when the provider or
            // the header write throws.
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    /**
     * Partition the given list into sublists based on a maximum batch size.
     *
     * @param origList           Original list.
     * @param maxPartitionLength number of elements per sublist
     * @param <T>                list type
     *
     * @return sublists
     */
    public static <T> List<List<T>> partitionList(List<T> origList, int maxPartitionLength) {
        // A null list or a non-positive size gives null, not an empty list. An empty list gives an
        // empty result.
        if (origList == null || maxPartitionLength <= 0) return null;

        final int length = origList.size();
        int numCompletePartitions = length / maxPartitionLength;
        int lengthRemainder = length % maxPartitionLength;

        final ArrayList<List<T>> partitions =
                new ArrayList<List<T>>(numCompletePartitions + (lengthRemainder > 0 ? 1 : 0));

        for (int partitionIdx = 0; partitionIdx < numCompletePartitions; partitionIdx++) {
            int partitionStart = partitionIdx * maxPartitionLength;
            int partitionEnd = partitionStart + maxPartitionLength; // not inclusive
            // Each sublist is a view backed by origList, so structural changes to origList
            // afterwards invalidate the partitions. With 10 elements and a max of 4, the
            // partitions are [0,4), [4,8) and [8,10).
            partitions.add(origList.subList(partitionStart, partitionEnd));
        }

        if (lengthRemainder > 0) { // last partition is partially full
            int partitionStart = length - lengthRemainder;
            partitions.add(origList.subList(partitionStart, length));
        }

        return partitions;
    }

    public static final int FUTURE_TIMEOUT_MS = 5000;
    /**
     * Gets the result of the future with a default timeout of 5 seconds.  It is up to the callers
     * to cast the result to the desired type
     *
     * @param future the future to retrieve
     *
     * @return the return value of Future.get() or null if an exception occurred
     */
    public static Object getFromFuture(Future<?> future) {
        Object result = null;

        try {
            // A null result is ambiguous: it may be the future's own value or a failure,
            // interruption or timeout that was reported to UnhandledException.
            result = future.get(FUTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            UnhandledException.onException(TAG, e);
        } catch (ExecutionException e) {
            UnhandledException.onException(TAG, e);
        } catch (TimeoutException e) {
            UnhandledException.onException(TAG, e);
        }

        return result;
    }

    /**
     * Wait for a latch to count down.  If the latch times out or an exception
     * occurs, the call will go to the unhandled exception handler.
     *
     * @param latch
     *
     * @param timeOutMs
     */
    public static void waitForLatch(CountDownLatch latch, int timeOutMs) {
        try {
            // A timeout is turned into an exception so that it reaches the same handler as an
            // interruption. The method returns normally either way.
            if (!latch.await(timeOutMs, TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("timed out waiting for latch to count down");
            }
        } catch (Exception exc) {
            UnhandledException.onException(TAG, exc);
        }
    }

    /**
     * Inflates or updates a stub with the provided view and visibility. If the inflatedView
     * argument is not null, the view's visibility will be set to visibilityIfStubPresent. If
     * inflatedView is not present and the visibilityIfStubPresent is not View.GONE, the stub will
     * be inflated and set to visibilityIfStubPresent.
     *
     * @param stub
     * @param inflatedView
     * @param visibilityIfStubPresent
     *
     * @return the View that corresponds to inflatedView (if not null) or the result of
     *         stub.inflate()
     */
    public static View setStubVisibility(ViewStub stub, View inflatedView, int visibilityIfStubPresent) {
        View view = null;
        // An existing inflated view is only re-shown or hidden. With no inflated view and GONE
        // requested, nothing is inflated and null is returned, so the stub stays cheap until it is
        // needed.
        if (inflatedView != null) {
            inflatedView.setVisibility(visibilityIfStubPresent);
            view = inflatedView;
        } else if (visibilityIfStubPresent != View.GONE && stub != null) {
            // A ViewStub can be inflated only once. Callers must keep the returned view and pass
            // it back as inflatedView next time.
            view = stub.inflate();
            view.setVisibility(visibilityIfStubPresent);
        }

        return view;
    }

    /**
     * Inflates and returns a stub with the provided view. If the inflatedView is present, it will be
     * returned.  Otherwise, the stub will be inflated and returned.
     *
     * @param stub
     * @param inflatedView
     *
     * @return inflatedView (if not null) or the result of stub.inflate() or null if stub is null
     */
    public static View getInflatedStub(ViewStub stub, View inflatedView) {
        // Same rule as setStubVisibility: callers must keep the result, because the stub cannot be
        // inflated again.
        return (inflatedView != null || stub == null) ? inflatedView : stub.inflate();
    }

    /**
     * Write an array of strings as comma-delimited to a {@link StringBuffer}.
     *
     * @param writer {@link StringBuffer} writer.
     * @param data   Data to write.
     */
    public static void writeCsvData(StringBuffer writer, String[] data) {
        // Values are joined with a comma and a space. A null value throws. A value holding a
        // quote, comma, CR or LF is wrapped in quotes, with quotes doubled and CR/LF written as
        // the two-character escapes \r and \n. For example, a"b,c becomes "a""b,c".
        boolean first = true;
        for (String value : data) {
            if (!first) {
                writer.append(", ");
            } else {
                first = false;
            }

            boolean escape = (value.indexOf('\"') >= 0 || value.indexOf(',') >= 0
                    || value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0);
            if (escape) {
                writer.append("\"");
                writer.append(
                        value.replace("\"", "\"\"").replace("\r", "\\r").replace("\n", "\\n"));
                writer.append("\"");
            } else {
                writer.append(value);
            }
        }
    }

    /**
     * Retrieve a cover's image URL.
     *
     * @param coverItem CoverItem.
     *
     * @return Cover's image URL, or <code>null</code> if one could not be obtained.
     */
    public static String getCoverImageUrl(CoverItemProvider<?> coverItem) {
        // An empty URL is normalized to null, so callers need only a single null check.
        String imageUrl = (coverItem == null ? null : coverItem.getImageUrl());
        if ((imageUrl != null) && (imageUrl.isEmpty())) {
            imageUrl = null;
        }

        return imageUrl;
    }

    /**
     * Given a cover and params, get the cached file id (or look it up and cache it).
     *
     * @param cip
     * @param params
     *
     * @return fileId or null if the cover has no image URL
     */
    public static IFileIdentifier getFileIdentifier(CoverItemProvider<?> cip,
            ImageManager.UrlParams params) {
        IFileIdentifier fid = cip.getCachedFileId(params);
        if (fid == null) {
            String url = getCoverImageUrl(cip);
            if (url != null) {
                fid = ImageManager.getInstance().getImageId(url, params);
                // The lookup result is cached per params, including a null id returned by
                // getImageId. cip must not be null.
                cip.setCachedFileId(params, fid);
            }
        }

        return fid;
    }

    /**
     * Creates a string representing the duration given a time in minutes
     */
    @Deprecated
    public static String getDurationString(int timeInMinutes, Context context) {
        StringBuilder buf = new StringBuilder();
        boolean result = getDurationString(buf, timeInMinutes, context);
        return result ? buf.toString() : null;
    }

    /**
     * Appends a string representing the duration given a time in minutes
     */
    public static boolean getDurationString(StringBuilder buf, int timeInMinutes, Context context) {
        // When the time is not positive, buf is left untouched and false is returned, and the
        // deprecated overload returns null. For 125 minutes, "2" plus the plural hour string is
        // appended, followed by "5" plus the plural minute string. For 60 minutes only the hour
        // part is appended.
        if (timeInMinutes <= 0) {
            return false;
        }
        int numHours = timeInMinutes / 60;
        int numMinutes = timeInMinutes % 60;

        if (numHours > 0) {
            buf.append(numHours);

            if (numHours == 1) {
                buf.append(context.getString(R.string.runtime_value_singular_hour));
            } else {
                buf.append(context.getString(R.string.runtime_value_plural_hour));
            }

        }
        if (numMinutes > 0) {
            buf.append(numMinutes);

            if (numMinutes == 1) {
                buf.append(context.getString(R.string.runtime_value_singular_min));
            } else {
                buf.append(context.getString(R.string.runtime_value_plural_min));
            }
        }

        return true;
    }

    /**
     * A version of isLoggable that truncates tags longer than the 23 character limit
     *
     * @param tag   The tag to check for
     * @param level The Log.x level of interest, such as Log.DEBUG, Log.VERBOSE, etc.
     *
     * @return true if the tag is allowed to log at the level being checked for
     */
    public static boolean isSafeLoggable(String tag, int level) {
        // Tags of 23 characters or more are checked under their first 23 characters, matching what
        // safeTag produces.
        if (tag.length() >= 23) {
            return Log.isLoggable(tag.substring(0, 23), level);
        }
        return Log.isLoggable(tag, level);
    }

    /**
     * Gives a string suitable for use as a tag in the Log functions
     *
     * @param tag the original tag
     *
     * @return the tag unless it length is larger than 23, in which case it is truncated and returned
     */
    public static String safeTag(String tag) {
        if (tag.length() > 23) {
            return tag.substring(0, 23);
        } else {
            return tag;
        }
    }

    /**
     * Get the suffix of the url
     *
     * @param maxSuffixChars the maximum number of characters to be returned, including the '.'
     *
     * @return the suffix value string
     */
    public static String getSuffix(String url, int maxSuffixChars) {
        int lastSlash = url.lastIndexOf('/');
        int lastDot = url.lastIndexOf('.');

        String suffix = "";
        if ((lastDot != -1) && (lastSlash != -1) && lastSlash < lastDot) {
            suffix = url.substring(lastDot, lastDot + Math.min(url.length() - lastDot,
                    maxSuffixChars));
        }

        return suffix;
    }

    /**
     * Get the suffix of the url
     *
     * @return the suffix value string
     */
    public static String getSuffix(String url) {
        return getSuffix(url, Integer.MAX_VALUE);
    }

    public static boolean isUserBuild() {
        return Build.TYPE.equals("user");
    }

    /**
     * Sets the loading text, whose structure is something like "One moment, loading {TITLE}..."
     *
     * @param loadingTextView the TextView whose text to set
     * @param titleText       the value of {TITLE} in the above example
     */
    public static void setLoadingText(TextView loadingTextView, String titleText) {
        String loadingWithTitleText = loadingTextView.getContext().getString(R.string.loading_with_title, titleText);

        // The last occurrence is used because the formatted template may also contain the title
        // text elsewhere. If the title does not appear, the text is set without styling.
        int titleStartingIdx = loadingWithTitleText.lastIndexOf(titleText);
        if (titleStartingIdx == -1) {
            loadingTextView.setText(loadingWithTitleText);
            return;
        }

        SpannableString spannableString = new SpannableString(loadingWithTitleText);
        CustomTypefaceSpan typefaceSpan = CustomTypefaceSpan.getTypefaceSpan(
                FontUtils.FontType.HelveticaNeueBoldItalic);
        spannableString.setSpan(typefaceSpan, titleStartingIdx, titleStartingIdx + titleText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        loadingTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Gets the apps that are non-displayable by country of residence
     *
     * @param context context
     *
     * @return the non-displayable apps (possibly an empty list)
     */
    public static List<String> getDisabledAppsForCurrentPfmAndCountry(Context context) {
        return getStringListSettingForCurrentPfm(context, "apps_unavailable");
    }

    public static List<String> getAppsDisabledForCurrentPfm(Context context) {
        return getDisabledAppsForCurrentPfmAndCountry(context);
    }

    private static List<String> getStringListSettingForCurrentPfm(Context context, String key) {
        // Preferred marketplace in use
        String pfm = UserLocationManager.getPreferredMarketplaceOrDefault();
        String fullKey = key + "_" + pfm;
        SettingStringList setting = null;

        //Check for country of residence specific values
        String cor = UserLocationManager.getCountryOfResidenceOrDefault();

        if (!TextUtils.isEmpty(cor)) {
            fullKey += "_" + cor;
            Map<String, String> cache = SettingsCache.getInstance().getSettings(SettingsNamespace.DeviceGlobal);
            // The CoR-specific key wins whenever it exists in the cache, even with an empty value.
            // Otherwise key_pfm is read, which defaults to an empty list when unset.
            if (cache.containsKey(fullKey)) {
                //If the CoR specific value exists (even if empty), it should override all
                setting = deviceStringsAt(fullKey);
            }
        }

        if (setting == null) { //will contain the pfm key if none were specified for the cor
            setting = deviceStringsAt(key + "_" + pfm);
        }

        return setting.getValue();
    }

    private static SettingStringList deviceStringsAt(String key) {
        return new SettingStringList(SettingsNamespace.DeviceGlobal, key, Collections.<String>emptyList());
    }

    public static final String PC_CHECK_PASSWORD_INTENT = "com.amazon.settings.CHECK_PARENTAL_PASSWORD";
    public static final String PC_PACKAGE = "com.amazon.parentalcontrols";
}
