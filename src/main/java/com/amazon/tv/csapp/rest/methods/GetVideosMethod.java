/*
 * Fetches the video list from the fixed videos path and stores the parsed Videos object in the
 * settings cache before returning it.
 */
package com.amazon.tv.csapp.rest.methods;

import com.amazon.tv.csapp.model.BaseModel;
import com.amazon.tv.csapp.model.Videos;
import com.amazon.tv.csapp.rest.AbstractGetRestMethod;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.util.CSAppSettings;

public class GetVideosMethod extends AbstractGetRestMethod<Videos> {

    public GetVideosMethod() {
        super(RestUtils.GET_VIDEOS_PATH, Videos.class);
    }

    @Override
    protected Videos handleResponse(final BaseModel obj) {
        final Videos videoObj = (Videos) obj;
        final CSAppSettings settings = CSAppSettings.getInstance();
        // The cache update is skipped when there is no settings instance, but the videos are still
        // returned.
        if (settings != null) {
            settings.updateVideosCache(videoObj);
        }
        return videoObj;
    }
}
