/*
 * Fetches the click-to-call issue list from the fixed issues path and stores the parsed
 * Click2CallList in the settings cache before returning it.
 */
package com.amazon.tv.csapp.rest.methods;

import com.amazon.tv.csapp.model.BaseModel;
import com.amazon.tv.csapp.model.Click2CallList;
import com.amazon.tv.csapp.rest.AbstractGetRestMethod;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.util.CSAppSettings;

public class GetIssuesMethod extends AbstractGetRestMethod<Click2CallList> {

    public GetIssuesMethod() {
        super(RestUtils.GET_ISSUES_PATH, Click2CallList.class);
    }

    @Override
    protected Click2CallList handleResponse(final BaseModel obj) {
        final Click2CallList issuesObj = (Click2CallList) obj;
        // Whatever object arrives, null included, is cached without a validity check.
        CSAppSettings.getInstance().updateIssuesCache(issuesObj);
        return issuesObj;
    }
}
