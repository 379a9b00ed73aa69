/*
 * Lets the signed-in employee sign in a group of colleagues by sending a captured photo and an
 * attendance record to the server. The photo path, address and coordinate arrive as intent extras.
 * Each time the window regains focus, the people picked in DeptList are read from the shared
 * application object into qdry. While picID is empty, the photo is decoded and uploaded. A
 * successful upload stores the returned id in picID. Only then does the post button send the ids,
 * time, address, coordinate, note and photo id to the AttLbsSign service.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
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

public class mobilegroup extends Activity {
	private EditText qdry;
	private EditText qdxx;
	private TextView l_addr;
	private TextView l_time;
	/**
	 * Stays empty until the photo upload returns an id. While it is empty, the post button refuses
	 * to send and each focus gain uploads again.
	 */
	private String picID = "";
	/**
	 * Coordinate taken from the "WL" intent extra and sent unchanged as "coordinate".
	 */
	String LW = "";
	BitmapFactory.Options options;
	Bitmap bitmap;
	String newCapturePhotoPath;
	ImageView img;
	/**
	 * Created by the post click before Postperson runs. Every path that ends the request dismisses
	 * it.
	 */
	private ProgressDialog pd;

	/**
	 * Runs on first display and after returning from DeptList, so qdry always shows the current
	 * contents of app.GetPersonInfo() and overwrites any typed text.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			C_Global app = (C_Global) getApplicationContext();
			qdry.setText("");
			if (app.GetPersonInfo().size() > 0) {
				String str = "";
				// Example: two entries, A with id 12 and B with id 34, build "A(12),B(34),". The
				// post click parses this "Name(ID)" shape back out.
				for (int i = 0; i < app.GetPersonInfo().size(); i++) {

					str += app.GetPersonInfo().get(i).get("Person_Name")
							.toString()
							+ "("
							+ app.GetPersonInfo().get(i).get("Person_ID")
									.toString() + "),";
				}
				// Drops the trailing comma. This is reached only when at least one entry was
				// appended, so the string is never empty here.
				str = str.substring(0, str.length() - 1);
				qdry.setText(str);
			}
			if (picID.isEmpty()) {
				// Replaces onCreate's 204800-byte decode buffer with 960000 bytes. A sample size
				// of 2 decodes at half width and half height.
				options.inTempStorage = new byte[16 * 60 * 1000];
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(newCapturePhotoPath, options);
				bitmap = pub_function.compressImage(bitmap);
				img.setImageBitmap(bitmap);
				// The upload is asynchronous, so picID stays empty until its callback runs, and
				// another focus gain meanwhile starts a second upload.
				PostPicService();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobilegroup);

		TextView tvhead = (TextView) findViewById(R.id.sub_tv_head);

		final C_Global app = (C_Global) getApplicationContext();
		tvhead.setText("团体签到");
		qdry = (EditText) findViewById(R.id.qdry);
		qdxx = (EditText) findViewById(R.id.qdxx);
		l_addr = (TextView) findViewById(R.id.local_addr);
		l_time = (TextView) findViewById(R.id.local_time);
		l_time.setText(pub_function.GetCurrentTime());
		img = (ImageView) findViewById(R.id.zp);
		picID = "";
		Intent intent = getIntent();
		// options and newCapturePhotoPath are set only here, and onWindowFocusChanged reads both.
		if (intent != null) {

			l_addr.setText(intent.getStringExtra("addr"));
			options = new BitmapFactory.Options();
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
		ImageButton btn_post1 = (ImageButton) findViewById(R.id.btn_post);
		btn_post1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String per_temp = qdry.getText().toString().trim();
				if (picID.isEmpty()) {
					new AlertDialog.Builder(mobilegroup.this).setTitle("系统提示")
							.setMessage("提交考勤图片中，请稍后再提交考勤信息....")
							.setPositiveButton("确定", null).show();
				} else {
					// Indeterminate and not cancelable by the user. It closes only through dismiss
					// calls in this handler or in Postperson.
					pd = ProgressDialog.show(mobilegroup.this, "系统提示",
							"提交签到信息中.....", true, false);
					// With nobody listed (or only commas), only the signed-in employee is posted.
					if (per_temp.replace(",", "").trim().isEmpty()) {
						Postperson(l_time.getText().toString(), l_addr
								.getText().toString(),
								qdxx.getText().toString(), picID,
								app.getempid());
					} else {
						String perlist = "";
						String[] temp = per_temp.split(",");
						if (temp.length > 0) {
							for (int j = 0; j < temp.length; j++) {
								String temp_arr = temp[j];
								// Keeps "(ID)" from each "Name(ID)" entry. An empty entry is skipped;
								// one without "(", such as a typed name, is refused with a message.
								if (temp_arr.trim().isEmpty()) {
									continue;
								}
								if (temp_arr.indexOf("(") < 0) {
									pd.dismiss();
									pub_function.ShowMessage(mobilegroup.this, "系统提示",
											"请通过添加人员选择签到人员：" + temp_arr.trim());
									return;
								}
								perlist += temp_arr.substring(temp_arr
										.indexOf("("), temp_arr.length())
										+ ",";
							}
							// Example: "A(12),B(34)" gives "(12),(34),", then "12,34,". With own
							// id 9 it becomes "9,12,34," and the posted value is "9,12,34".
							perlist = perlist.replace("(", "");
							perlist = perlist.replace(")", "");
							perlist = app.getempid() + "," + perlist;
							perlist = perlist.substring(0, perlist.length() - 1);
							Postperson(l_time.getText().toString(), l_addr
									.getText().toString(), qdxx.getText()
									.toString(), picID, perlist);
						}
					}
				}
			}
		});
		ImageButton btn_addperson = (ImageButton) findViewById(R.id.btn_addperson);
		btn_addperson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				C_Global app = (C_Global) getApplicationContext();
				// Clears the close-page flag before opening DeptList. qdry is refilled from
				// app.GetPersonInfo() when this window regains focus.
				app.setClosePage(false);
				Intent myIntent = new Intent(mobilegroup.this, DeptList.class);
				myIntent.putExtra("deptid", app.getdeptid());
				myIntent.putExtra("deptname", app.getdeptName());
				myIntent.putExtra("isfirst", "0");
				startActivity(myIntent);
			}
		});
	}

	/**
	 * Sends one sign-in record. empId is either a single id or a comma-separated id list, and it
	 * goes out unchanged as "empids".
	 */
	private void Postperson(String locatime, String address,
			String description, String photoId, String empId) {
		final C_Global app = (C_Global) getApplicationContext();
		// 获取ECHO
		SharedPreferences sett = getSharedPreferences("EHR", mobilegroup.MODE_PRIVATE);
		// The echo token here comes from preferences "EHR"/"echoStr", while the photo upload uses
		// app.getechoStr().
		String echo = sett.getString("echoStr", "");
		// The service is chosen by the "s" query value, and the echo token is passed as "e".
		String str = pub_function.ServiceIP(this) + "m.aspx?e=" + echo
				+ "&s=AttLbsSign";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String paramValue;
		try {
			// All six values are strings. String.valueOf turns a null extra, such as a missing
			// "WL", into the text "null".
			JSONObject json = new JSONObject();
			json.put("empids", String.valueOf(empId));
			json.put("loctime", String.valueOf(locatime));
			json.put("coordinate", String.valueOf(LW));
			json.put("Location", String.valueOf(address));
			json.put("photoid", String.valueOf(photoId));
			json.put("description", String.valueOf(description));
			paramValue = json.toString();
		} catch (JSONException e) {
			pd.dismiss();
			return;
		}
		// The whole record travels as one JSON string in the form field "jparam".
		params.put("jparam", paramValue);
		// 网络请求完毕后接收消息
		client.post(str, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Other success codes leave the progress dialog open and show nothing.
				if (statusCode == 200) {
					String str = new String(responseBody);
					// The reply is parsed as JSON; a reply that is not JSON is shown as it is.
					String[] reply = pub_function.ParseReply(str);
					pd.dismiss();
					if (reply[0].equals("0")) {
						new AlertDialog.Builder(mobilegroup.this)
								.setTitle("系统提示")
								.setMessage(
										"签到成功!\n签到时间："
												+ reply[1])
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Confirming empties the shared person list so that
												// the next group sign-in starts with nobody
												// selected.
												app.RemovePersonAll();
												finish();
											}
										}).show();
					} else {
						new AlertDialog.Builder(mobilegroup.this)
								.setTitle("系统提示")
								.setMessage(reply[1])
								.setPositiveButton("确定", null).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Closes the dialog and tells the user that the sign-in was not recorded.
				pd.dismiss();
				pub_function.ShowMessage(mobilegroup.this, "系统提示", "签到失败，请检查网络后重新提交!");
			}
		});
	}

	/**
	 * Encodes the bitmap as PNG, then Base64, and posts it. The reply's message holds the id
	 * stored in picID when errcode is "0".
	 */
	private void PostPicService() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG at quality 100. The quality value has no effect on PNG output, which is
			// lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.close();

			byte[] buffer = baos.toByteArray();
			String photo = Base64.encodeToString(buffer, 0, buffer.length,
					Base64.DEFAULT);

			RequestParams _params = new RequestParams();
			_params.put("jparam", photo);
			C_Global app = (C_Global) getApplicationContext();
			// Each upload is named from the current time in yyyyMMdd_HHmmss form with a ".jpg"
			// suffix, using the device clock under the China locale.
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
					String[] reply = pub_function.ParseReply(str);
					String id = reply[0].equals("0") ? reply[1] : "";
					if (!id.equals("")) {

						// Setting picID both unlocks the post button and stops further uploads on
						// focus gain.
						picID = id;
						try {
							// The captured file is removed only after the server has returned an
							// id, so a failed upload leaves it in place for the retry.
							File file = new File(newCapturePhotoPath);
							if (file.isFile() && file.exists()) {
								file.delete();
							}
						} catch (Exception e) {

						}
					} else {
						// An empty or error reply keeps picID empty, and the next focus gain
						// retries the upload.
						picID = "";
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {

				}

			});

		} catch (Exception e) {
			// Any failure while encoding or sending leaves picID empty, so the next focus gain
			// tries again.
			e.printStackTrace();
		}
	}
}
