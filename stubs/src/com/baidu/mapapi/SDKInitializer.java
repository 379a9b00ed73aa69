// Stand-in for the Baidu map SDK's initializer (the SDK is a renderer and is not served): it keeps
// the application context for the map views; nothing is drawn.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }
}
