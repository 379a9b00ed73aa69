/*
 * Handles push service callbacks. onBind stores the returned channelId in the "EHR" preferences,
 * or blanks it on a nonzero error. onNotificationClicked reads mid and Type from the custom JSON
 * and writes mid, title, mread and msgtype to those preferences. Depending on AppRun.IsRunning and
 * echoStr, it then opens Login, opens kqjl through JumpKqjl, or launches the app. onUnbind appends
 * a timestamped line to Utils.logStringCache through updateContent and starts A0; onMessage and
 * the tag callbacks only log or parse.
 */
package com.draroto.com.ehr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.draroto.com.common.AppRun;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 * onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	/**
	 * The simple class name, used as the log tag by most callbacks.
	 */
	public static final String TAG = MyPushMessageReceiver.class
	        .getSimpleName();

	/**
	 * 调用PushManager.startWork 后，sdk将对push
	 * server发起绑定请求，这个过程是异步的,绑定的结果，会在 该请求函数中.
	 */
	@Override
    public void onBind(Context context, int errorCode, String appid,
	                   String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
		        + appid + " userId=" + userId + " channelId=" + channelId
		        + " requestId=" + requestId;
		Log.v("ffff", "ffff111111111="+responseString);
		
		// A zero errorCode stores channelId; any other value overwrites it with an empty string,
		// so no earlier channelId survives a failed bind.
		if (errorCode == 0) {
		    // 绑定成功
			Log.d(TAG,"ffff111111111="+"绑定成功");
			
			SharedPreferences settings = context.getSharedPreferences("EHR", Context.MODE_PRIVATE);
			settings.edit().putString("channelId", channelId).commit();
		} else {
			SharedPreferences settings = context.getSharedPreferences("EHR", Context.MODE_PRIVATE);
			settings.edit().putString("channelId", "").commit();
		}
	}

	/**
	 * 接收透传消息的函数。
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
	        String customContentString) {
		String messageString = "透传消息 message=\"" + message
		        + "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);
		// 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				// isNull is true for a missing key or a JSON null, so mykey is read only when it
				// is present.
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收通知点击的函数。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
	        String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
		        + description + "\" customContent=" + customContentString;
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				// Notifications without mid are ignored. getString throws JSONException when Type
				// is missing, and the catch below swallows it, so nothing is stored or opened.
				if (!customJson.isNull("mid")) {
					myvalue = customJson.getString("mid");
					String msgtype=customJson.getString("Type");
					C_Global app = (C_Global)context.getApplicationContext();
					//判断软件是否正在运行。
					if ( AppRun.IsRunning(context)== true){
					   //如果运行，echoStr是否存在登录人信息。
					   if ( app.getechoStr().isEmpty() ) {
						   // 2.如果不存在。存储pref数据，并且跳转登录页面。
						    SharedPreferences settings = context.getSharedPreferences("EHR", Context.MODE_PRIVATE);
						    // mread is written as 0 on the Login and launch paths, and as 1 only
						    // on the path that opens kqjl directly.
						    settings.edit().putString("mid", myvalue).putString("mname", title).putInt("mread", 0).putString("msgtype", msgtype).commit();
						    //跳转登录页面
						    Intent mainIntent = new Intent(context,Login.class);
						    // NEW_TASK is required because this context is a receiver, not an
						    // activity.
						    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					context.startActivity(mainIntent);
						   }
					   else{
						   // 1.如果存在。存储pref数据，打开通知进入相应模块详细。
						    SharedPreferences settings = context.getSharedPreferences("EHR", Context.MODE_PRIVATE);
						    settings.edit().putString("mid", myvalue).putString("mname", title).putInt("mread", 1).putString("msgtype", msgtype).commit();
						    // Passes jumptype 4, with mid as menuid and the notification title as
						    // menuName.
						    JumpKqjl(4,myvalue,title,context);
					       } 
					}					   
					//如果未运行。
					else{
					   // 存储pref数据，并且启动应用。
					    SharedPreferences settings = context.getSharedPreferences("EHR", Context.MODE_PRIVATE);
					    settings.edit().putString("mid", myvalue).putString("mname", title).putInt("mread", 0).putString("msgtype", msgtype).commit();
			 		    // getLaunchIntentForPackage can return null, in which case nothing starts,
			 		    // although the preferences have already been written.
			 		    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.draroto.com.ehr");
				 	    if (intent != null) {
				 		   context.startActivity(intent);
						   }
					}	    
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//考勤记录。
	private void JumpKqjl(int jumptype,String menuid,String menuName,Context context) {
						Intent intent = new Intent();
						intent.setClass(context.getApplicationContext(), kqjl.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("jumptype", jumptype);
						intent.putExtra("menuid", menuid);
						intent.putExtra("menuName", menuName);
						context.getApplicationContext().startActivity(intent);
	}

	
	/**
	 * setTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
    public void onSetTags(Context context, int errorCode,
	        List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
		        + " sucessTags=" + sucessTags + " failTags=" + failTags
		        + " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
    public void onDelTags(Context context, int errorCode,
	        List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
		        + " sucessTags=" + sucessTags + " failTags=" + failTags
		        + " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
    public void onListTags(Context context, int errorCode, List<String> tags,
	        String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
		        + tags;
		Log.d(TAG, responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
    public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
		        + " requestId = " + requestId;
		Log.d(TAG, responseString);

		if (errorCode == 0) {
		    // 解绑定成功
			Log.d(TAG,"解绑成功");
		}
		// Runs on success and failure alike, so every unbind result is appended to the log cache
		// and A0 is started.
		updateContent(context, responseString);
	}

	/**
	 * Appends "HH-mm-ss: content" to Utils.logStringCache, adding a newline only when earlier text
	 * exists, then starts A0 in a new task. For example, cache "x" and content "c" at 09:05:07
	 * gives "x\n09-05-07: c".
	 */
	private void updateContent(Context context, String content) {
		Log.d(TAG, "updateContent");
		// Concatenating with "" always yields a non-null String.
		String logText = "" + Utils.logStringCache;

		if (!logText.equals("")) {
			logText += "\n";
		}

		// Formats with the default time zone and locale; note the hyphens instead of colons.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
		logText += sDateFormat.format(new Date()) + ": ";
		logText += content;

		Utils.logStringCache = logText;

		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), A0.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

}
