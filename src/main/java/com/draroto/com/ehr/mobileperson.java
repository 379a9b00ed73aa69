/*
 * Signs in the current employee alone by uploading a captured photo and then posting an attendance
 * record. The photo path, address and "WL" coordinate come from intent extras read in onCreate.
 * Whenever the window regains focus and picID is still empty, the photo is decoded, shown and
 * uploaded. The upload callback stores the returned id in picID. The post button refuses to send
 * until that id exists, then Postperson sends the record with the employee id held by the
 * application object.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroto.com.common.pub_function;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class mobileperson extends Activity {

	TextView l_addr;
	TextView l_time;
	TextView qdxx;
	/**
	 * Empty until the upload returns an id. It both gates posting and triggers re-uploading on
	 * focus.
	 */
	String picID = "";
	BitmapFactory.Options options;
	Bitmap bitmap;
	String newCapturePhotoPath;
	ImageView img;
	ImageButton btn_post;
	private ProgressDialog pd;
	private String msg_txt = "";
	/**
	 * Filled from the "WL" extra and sent as "coordinate".
	 */
	String LW = "";

	/**
	 * Runs on first display and on every later focus gain, so the photo is decoded and uploaded
	 * again until an upload succeeds.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Non-short-circuit &, so both sides are evaluated. The block runs only when focus is
		// gained and no id is held yet.
		if (hasFocus & picID.isEmpty()) {
			// 960000-byte decode buffer, replacing onCreate's 204800 bytes. A sample size of 2
			// halves width and height.
			options.inTempStorage = new byte[16 * 60 * 1000];
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(newCapturePhotoPath, options);
			bitmap = pub_function.compressImage(bitmap);
			img.setImageBitmap(bitmap);
			if (picID.isEmpty()) {
				PostPicService();
			}
		}
	}

	/**
	 * PNG bytes go out Base64-encoded in "jparam", under a timestamped file name whose HH is the
	 * 24-hour hour.
	 */
	private void PostPicService() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.close();

			byte[] buffer = baos.toByteArray();
			String photo = Base64.encodeToString(buffer, 0, buffer.length,
					Base64.DEFAULT);

			RequestParams _params = new RequestParams();
			_params.put("jparam", photo);
			C_Global app = (C_Global) getApplicationContext();
			String _url = pub_function.ServiceIP(this) + "m.aspx?e="
					+ app.getechoStr() + "&file="
					+ DateFormat.format("yyyyMMdd_HHmmss",
							Calendar.getInstance(Locale.CHINA)) + ".jpg";

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(_url, _params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String str = new String(responseBody);
					// Only errcode "0" carries the photo id in message; an error reply keeps
					// picID empty.
					String[] reply = pub_function.ParseReply(str);
					String id = reply[0].equals("0") ? reply[1] : "";
					// A non-empty id unlocks the post button and stops re-uploads on later focus
					// gains.
					if (!id.isEmpty()) {

						picID = id;
						try {
							// The captured file is deleted only after an id arrives, so it stays
							// available for a retry.
							File file = new File(newCapturePhotoPath);
							if (file.isFile() && file.exists()) {
								file.delete();
							}
						} catch (Exception e) {

						}
					} else {
						// An empty body or an error keeps picID empty, so the next focus gain
						// uploads again.
						picID = "";
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// responseBody may be null on a network failure, so "" is logged instead.
					// picID stays empty.
					String a = responseBody == null ? "" : new String(responseBody);
					Log.v("ffff", "ffff错误=" + a);
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the extras and wires the back and post buttons. Decoding and uploading are left to
	 * onWindowFocusChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobileperson);
		TextView tvhead = (TextView) findViewById(R.id.sub_tv_head);
		tvhead.setText("个人拍照签到");
		// These locals hide the same-named fields, and the post click handler reads these locals.
		final TextView l_addr = (TextView) findViewById(R.id.local_addr);
		final TextView l_time = (TextView) findViewById(R.id.local_time);
		l_time.setText(pub_function.GetCurrentTime());
		img = (ImageView) findViewById(R.id.zp);
		qdxx = (EditText) findViewById(R.id.qdxx);
		Intent intent = getIntent();
		if (intent != null) {

			l_addr.setText(intent.getStringExtra("addr"));
			options = new BitmapFactory.Options();
			// options and newCapturePhotoPath are set only when an intent is present, and
			// onWindowFocusChanged relies on both.
			options.inTempStorage = new byte[200 * 1024];
			options.inSampleSize = 2;
			newCapturePhotoPath = intent.getStringExtra("img");
			LW = intent.getStringExtra("WL");
		}
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_leftTop);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btn_post = (ImageButton) findViewById(R.id.btn_post);
		btn_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (picID.isEmpty()) {
					new AlertDialog.Builder(mobileperson.this).setTitle("系统提示")
							.setMessage("提交考勤图片中，请稍后再提交考勤信息....")
							.setPositiveButton("确定", null).show();
				} else {
					// Indeterminate and not cancelable. Postperson's callbacks are the only place
					// it is closed.
					pd = ProgressDialog.show(mobileperson.this, "系统提示",
							"提交签到信息中.....", true, false);
					Postperson(l_time.getText().toString(), l_addr.getText()
							.toString(), qdxx.getText().toString(), picID);
				}
			}

		});
	}

	/**
	 * Unlike the group screen, the employee id comes only from app.getempid(), and the echo token
	 * from app.getechoStr().
	 */
	private void Postperson(String locatime, String _addr, String _qdxx,
			String _picid) {

		C_Global app = (C_Global) getApplicationContext();
		String str = pub_function.ServiceIP(this) + "m.aspx?e="
				+ app.getechoStr() + "&s=AttLbsSign";
		AsyncHttpClient _client = new AsyncHttpClient();
		RequestParams _params = new RequestParams();

		String _paramValue;
		try {
			JSONObject json = new JSONObject();
			json.put("empids", String.valueOf(app.getempid()));
			json.put("loctime", String.valueOf(locatime));
			json.put("coordinate", String.valueOf(LW));
			json.put("Location", String.valueOf(_addr));
			json.put("photoid", String.valueOf(_picid));
			// All values are sent as strings. A null extra becomes the text "null".
			json.put("description", String.valueOf(_qdxx));
			_paramValue = json.toString();
		} catch (JSONException e) {
			pd.dismiss();
			return;
		}

		_params.put("jparam", _paramValue);
		// 网络请求完毕后接收消息
		_client.post(str, _params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String _str = new String(responseBody);
				try {
					if (statusCode == 200) {
						// The dialog closes before parsing, so a reply that cannot be parsed
						// leaves the screen open with no message.
						pd.dismiss();
						JSONTokener jsonParser = new JSONTokener(_str);
						JSONObject reply = (JSONObject) jsonParser.nextValue();
						// errcode "0" means success, and then message holds the sign-in time. Any
						// other code shows message as the error text.
						if (reply.getString("errcode").equals("0")) {
							new AlertDialog.Builder(mobileperson.this)
									.setTitle("系统提示")
									.setMessage(
											"签到成功!\n签到时间："
													+ reply.getString("message"))
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Leaves the screen only after the user confirms the
													// success dialog.
													finish();
												}
											}).show();
						} else {
							new AlertDialog.Builder(mobileperson.this)
									.setTitle("系统提示")
									.setMessage(reply.getString("message"))
									.setPositiveButton("确定", null).show();
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Closes the dialog and tells the user that the sign-in was not recorded.
				pd.dismiss();
				pub_function.ShowMessage(mobileperson.this, "系统提示", "签到失败，请检查网络后重新提交!");
			}

		});
	}
}
