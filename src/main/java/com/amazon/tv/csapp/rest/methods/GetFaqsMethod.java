/*
 * Fetches the FAQ list from the fixed FAQs path and stores the parsed Faqs object in the settings
 * cache before returning it.
 */
package com.amazon.tv.csapp.rest.methods;

import com.amazon.tv.csapp.model.BaseModel;
import com.amazon.tv.csapp.model.Faqs;
import com.amazon.tv.csapp.rest.AbstractGetRestMethod;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.util.CSAppSettings;

public class GetFaqsMethod extends AbstractGetRestMethod<Faqs> {

    public GetFaqsMethod() {
        super(RestUtils.GET_FAQS_PATH, Faqs.class);
    }

    @Override
    protected Faqs handleResponse(final BaseModel obj) {
        final Faqs faqsObj = (Faqs) obj;
        // Whatever object arrives, null included, is cached without a validity check.
        CSAppSettings.getInstance().updateFaqsCache(faqsObj);
        return faqsObj;
    }
}
