// Stand-in for the Baidu push service (a push service, not served here). startWork binds the app:
// the bind result goes to the app's receiver as a broadcast, as the service answers, with a channel
// id made from the package and the api key (error 1 and no ids without an api key).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        boolean keyed = apiKey != null && !apiKey.isEmpty();
        String channelId = keyed ? String.valueOf((context.getPackageName() + "/" + apiKey).hashCode() & 0x7fffffffL) : null;
        context.sendBroadcast(new Intent(PushMessageReceiver.RECEIVE).setPackage(context.getPackageName())
                .putExtra("method", "method_bind")
                .putExtra("error_code", keyed ? 0 : 1)
                .putExtra("appid", keyed ? String.valueOf(apiKey.hashCode() & 0x7fffffffL) : null)
                .putExtra("user_id", channelId)
                .putExtra("channel_id", channelId)
                .putExtra("request_id", String.valueOf(System.currentTimeMillis())));
    }
}
