/*
 * Grants geolocation to any page that asks, invoking the callback with allow true and retain
 * false, so no prompt appears.
 */
package com.draroto.com.ehr;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

//允许网页获取定位信息
public class GeoClient extends WebChromeClient {
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        callback.invoke(origin, true, false);
    }
}
