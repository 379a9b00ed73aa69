/*
 * Static helpers shared by the app's screens. The server base address is read from the private
 * "EHR" preferences, and GET and POST requests go through one private routine that returns the
 * body as UTF-8 text. Plain failure values are used instead of exceptions: "" for a failed
 * request, MD5 or unreadable JSON reply. Further helpers cover a seconds timestamp, a one-button
 * alert, a connectivity check, the current time as text and JPEG shrinking of a bitmap.
 */
package com.draroto.com.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class pub_function {
	//ksoap2 超时时间（毫秒）
	public static int TimeOut = 20000;

	//服务器地址（企业代码取得，保存在EHR/qydz）
	public static String ServiceIP(Context context) {
		// Returns "" until an address has been stored under qydz, so callers building URLs from it
		// get a relative string.
		return context.getSharedPreferences("EHR", Context.MODE_PRIVATE).getString("qydz", "");
	}

	//POST请求，返回内容
	public static String posturl(String url) {
		return request(url, "POST");
	}

	//GET请求，返回内容，失败时为空
	public static String HttpGet(String url) {
		return request(url, "GET");
	}

	/**
	 * Every exception is folded into an empty string, so callers cannot tell a network failure
	 * from an empty body.
	 */
	private static String request(String url, String method) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			// The same TimeOut is used for connecting and for reading, so a slow server can hold
			// the call for up to about 20 s at each stage.
			conn.setConnectTimeout(TimeOut);
			conn.setReadTimeout(TimeOut);
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				// POST sends an empty body: output is enabled and the stream closed at once, so
				// any parameters must travel in the URL itself.
				conn.getOutputStream().close();
			}
			// HttpURLConnection throws here for error statuses such as 404 or 500, so those
			// replies also come back as "".
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	//解析服务器返回的{"errcode":..,"message":..}，得到{errcode, message}；不是JSON时errcode为空，message为原文
	public static String[] ParseReply(String reply) {
		try {
			JSONObject json = new JSONObject(reply);
			// optString gives "" for a missing key, and trim drops padding. For example
			// {"errcode":" 0 ","message":"ok"} gives {"0","ok"}, and a reply of plain text gives
			// {"", that text}.
			return new String[] { json.optString("errcode").trim(), json.optString("message") };
		} catch (JSONException e) {
			return new String[] { "", reply };
		}
	}

	//时间戳（秒）
	public static String Time_Stamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	//MD5（小写十六进制）
	public static String getMD5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// Masking with 0xff keeps negative bytes as two hex digits (byte -1 becomes "ff"),
				// so the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The positive button has no listener, so pressing it only dismisses the dialog. The context
	 * must be able to show a window, such as an Activity.
	 */
	public static void ShowMessage(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String GetCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	//压缩图片：JPEG质量逐次降低，直到不超过100KB
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Quality steps down 100, 90, …, 10, so there are at most nine re-encodings. If even
		// quality 10 is above 100 KB, the loop stops there and that larger result is decoded.
		while (baos.toByteArray().length > 100 * 1024 && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}
}
