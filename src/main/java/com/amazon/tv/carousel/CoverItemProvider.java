package com.amazon.tv.carousel;

import com.amazon.sics.IFileIdentifier;
import com.amazon.tv.sics.ImageManager;

/**
 * An item shown by its cover image, which remembers the cached image ids found for it.
 *
 * @param <T> the type of the item
 */
public interface CoverItemProvider<T> {
    /** @return the cover image's URL, or null or empty for none */
    String getImageUrl();

    /** @return the id cached for these params, or null */
    IFileIdentifier getCachedFileId(ImageManager.UrlParams params);

    void setCachedFileId(ImageManager.UrlParams params, IFileIdentifier fileId);
}
