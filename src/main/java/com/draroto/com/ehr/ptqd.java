/*
 * Submits a text sign-in: the screen shows the current time, the address passed by the caller and
 * a box for a description. Tapping post opens a progress dialog and calls Postqdxx with the
 * displayed time, the coordinate string from the WL extra, the address and the text. The reply is
 * split by pub_function.ParseReply; code "0" shows a success dialog whose button closes the
 * screen, and any other code shows the returned message.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroto.com.common.pub_function;

import org.apache.http.Header;
import org.json.JSONObject;

public class ptqd extends Activity {
	private String msg_txt = "";
	/**
	 * Created in the post button handler and dismissed in the response callbacks, so Postqdxx must
	 * only run after pd has been set.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_ptqd);
		TextView tvhead = (TextView) findViewById(R.id.sub_tv_head);
		ImageButton btn_post = (ImageButton) findViewById(R.id.btn_post);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_leftTop);

		tvhead.setText("文字签到");

		final TextView l_addr = (TextView) findViewById(R.id.local_addr);
		final TextView l_time = (TextView) findViewById(R.id.local_time);
		final EditText qdxx = (EditText) findViewById(R.id.qdxx);

		// The time is read once when the screen opens and sent as displayed, so a user who waits
		// before posting submits the opening time.
		l_time.setText(pub_function.GetCurrentTime());
		Intent intent = getIntent();

		// Passed through unchanged as the coordinate value in the request.
		final String LW = intent.getStringExtra("WL");
		if (intent != null) {
			/* 接收签到位置 */
			l_addr.setText(intent.getStringExtra("addr"));
		}
		
		/* 页面返回 */
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/* 提交签到 */
		btn_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last two arguments make the dialog indeterminate and not cancellable, so the
				// user cannot close it; it stays up until a response callback dismisses it.
				pd = ProgressDialog.show(ptqd.this,
						"系统提示", "提交签到信息中.....", true, false);
				Postqdxx(l_time.getText().toString(),LW,
						l_addr.getText().toString(),
						qdxx.getText().toString());
			}
		});
	}

	/* 提交签到信息 */
	private void Postqdxx(String locatime,String LW, String l_addr,
			String qdxx) {
		C_Global app = (C_Global) getApplicationContext();
		String str = pub_function.ServiceIP(this) + "m.aspx?e="
				+ app.getechoStr() + "&s=AttLbsSign";

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// the free-text description is escaped so quotes typed by the user keep the JSON valid
		String paramValue = "{\"empids\":\""+app.getempid()+"\",\"loctime\":\""+locatime+"\",\"coordinate\":\""+LW+"\",\"Location\":\""+l_addr+"\",\"photoid\":\"\",\"description\":"+JSONObject.quote(qdxx)+"}";
		params.put("jparam", paramValue); // 参数一
		client.post(str, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {

					String _string = new String(responseBody);
					Log.v("ffff", "ffff=" + _string);
					// { "errcode": "0", "message": "" }
					// 返回内容不是JSON时原样显示
					String[] reply = pub_function.ParseReply(_string);
					// Dismissed before the result dialog is built so the two dialogs do not
					// overlap.
					pd.dismiss();
					// On success reply[1] is shown as the sign-in time; otherwise the same slot
					// holds the message displayed to the user.
					if (reply[0].equals("0")) {
						new AlertDialog.Builder(ptqd.this)
						.setTitle("系统提示")
						.setMessage(
								"签到成功!\n签到时间："
										+ reply[1])
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										ptqd.this.finish();
									}
								}).show();
					} else {
						new AlertDialog.Builder(ptqd.this)
								.setTitle("系统提示")
								.setMessage(reply[1])
								.setPositiveButton("确定", null).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a network failure the dialog is closed and the user is told to retry.
				pd.dismiss();
				pub_function.ShowMessage(ptqd.this, "系统提示", "签到失败，请检查网络后重新提交!");
			}
		});
	}

}
