package com.amazon.tv.csapp.model;

import java.util.List;

/**
 * The account's phone numbers: JSON {"mobilePhone": [..], "voicePhone": [..]}.
 */
public class AccountInfo extends BaseModel {

    private List<String> mobilePhone;
    private List<String> voicePhone;

    public List<String> getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(List<String> mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public List<String> getVoicePhone() {
        return voicePhone;
    }

    public void setVoicePhone(List<String> voicePhone) {
        this.voicePhone = voicePhone;
    }

    /**
     * Valid when the server sent the phone lists, even empty ones (an account without numbers).
     */
    @Override
    public boolean isValid() {
        return mobilePhone != null || voicePhone != null;
    }
}
