package com.amazon.tv.csapp.model;

import java.util.List;

/**
 * The quick tips: JSON {"faqs": [Faq, ...]}, from the server or from @string/offline_faq_json.
 */
public class Faqs extends BaseModel {

    private List<Faq> faqs;

    public List<Faq> getFaqs() {
        return faqs;
    }

    public void setFaqs(List<Faq> faqs) {
        this.faqs = faqs;
    }

    @Override
    public boolean isValid() {
        return faqs != null && !faqs.isEmpty();
    }
}
