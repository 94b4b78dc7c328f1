package com.amazon.tv.sics;

import com.amazon.sics.IFileIdentifier;

/**
 * Names the image cache's files: one id per image URL and request params.
 */
public class ImageManager {
    private static final ImageManager sInstance = new ImageManager();

    /** How an image is requested from its URL, e.g. its size. */
    public static class UrlParams {
    }

    public static ImageManager getInstance() {
        return sInstance;
    }

    public IFileIdentifier getImageId(String url, UrlParams params) {
        return new ImageId(url, params);
    }

    private static final class ImageId implements IFileIdentifier {
        private final String mUrl;
        private final UrlParams mParams;

        ImageId(String url, UrlParams params) {
            mUrl = url;
            mParams = params;
        }

        @Override
        public String toString() {
            return mUrl + " " + mParams;
        }
    }
}
