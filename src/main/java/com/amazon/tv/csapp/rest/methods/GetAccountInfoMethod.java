/*
 * Fetches account info for this device: the request path is built at request time from the DSN
 * stored in settings, and the parsed AccountInfo is handed to the settings singleton before it is
 * returned.
 */
package com.amazon.tv.csapp.rest.methods;

import com.amazon.tv.csapp.model.AccountInfo;
import com.amazon.tv.csapp.model.BaseModel;
import com.amazon.tv.csapp.rest.AbstractGetRestMethod;
import com.amazon.tv.csapp.rest.Request;
import com.amazon.tv.csapp.rest.RestUtils;
import com.amazon.tv.csapp.util.CSAppSettings;

public class GetAccountInfoMethod extends AbstractGetRestMethod<AccountInfo> {

    public GetAccountInfoMethod() {
        super(AccountInfo.class);
    }

    @Override
    protected Request buildRequest() {
        // Without a stored DSN no request is built and null is returned instead.
        final String dsn = CSAppSettings.getInstance().getDsn();
        if (dsn != null) {
            return new Request(RestUtils.GET_ACCOUNT_PATH + dsn);
        } else {
            return null;
        }
    }

    @Override
    protected AccountInfo handleResponse(final BaseModel obj) {
        final AccountInfo accountInfoObj = (AccountInfo) obj;
        final CSAppSettings settings = CSAppSettings.getInstance();
        if (settings != null) {
            // The object is passed on without a null or validity check.
            settings.updateAccountInfo(accountInfoObj);
        }
        return accountInfoObj;
    }
}
