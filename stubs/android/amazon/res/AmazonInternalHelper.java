/*
 * Stand-in for the device's font helper android.amazon.res.AmazonInternalHelper, which hands out
 * the device's built-in typefaces. This replacement takes the nearest typefaces from the system
 * fonts.
 */
package android.amazon.res;

public class AmazonInternalHelper {

    public static class Typeface {

        /**
         * The medium weight sans-serif face.
         */
        public static android.graphics.Typeface HELVETICA_LT_65MEDIUM() {
            return android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL);
        }
    }
}
