/*
 * Hosts the signed-in screen. It rebuilds the user header and the side menu from JSON kept in the
 * "EHR" shared preferences, then shows a web page, a location map or the plain layout depending on
 * the menu entry. On the map path, a location client reports a fix about every 10 s. Each fix
 * updates LocalLW and starts a reverse geocode, whose answer fills LocalAddr, and the check-in
 * buttons stay inert until LocalAddr is non-empty. Camera and gallery results come back through
 * onActivityResult, which picks its branch from CamType and isWebqd as they were set before the
 * launch. Session values held in C_Global are copied into the saved-state bundle and restored in
 * onCreate, so a recreated activity keeps them.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroto.com.ability.menu_function;
import com.draroto.com.common.AsyncImageLoader;
import com.draroto.com.common.TxImageLoader;
import com.draroto.com.common.UpdateManager;
import com.draroto.com.common.pub_function;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class A0 extends FragmentActivity implements
		OnGetGeoCoderResultListener {

	private static final String STATE_ACTIVE_VIEW_ID = "com.draroto.com.ehr.A0.activeViewId";

	private int mActiveViewId;
	private MenuDrawer mMenuDrawer;
	ImageView btn_sz, btn_fk, btn_xx;
	TextView fk, xx, sz1;

	private ImageView personlogo;
	/**
	 * Time in ms of the last back press that opened the menu. It starts at 0, so the first press
	 * can never count as the second of a pair.
	 */
	private long mkeyTime;
	/**
	 * Set to 1 when the map is opened from menu id "12" and to 0 from id "11". onActivityResult
	 * forwards a camera photo only while it is 0.
	 */
	private int isWebqd = 0;
	/**
	 * Either 1 or 2. tv_undo toggles it and tv_ref resets it to 1. Only while it is 1 do fixes
	 * update LocalLW and reverse geocodes update LocalAddr.
	 */
	private int MapType = 1;

	private String PID;
	String SD_CARD_TEMP_DIR;
	private LocationManagerProxy mAMapLocationManager;
	byte[] mContent;
	private TextView mContentTextView;
	private LocationSource.OnLocationChangedListener mListener;
	BitmapFactory.Options options;
	boolean isweb = false;

	// ----------------------------------------------//
	private AMap aMap;
	private Bundle pre_bundle;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count test ignores auto-repeats from a held key. Example: presses at 10 000
		// and 11 500 ms are 1500 ms apart, which is within 2000, so the second one ends the
		// process. A press at 13 000 would be 3000 ms after the last one and only reopens the menu
		// and restarts the window.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if ((System.currentTimeMillis() - mkeyTime) <= 2000) {
				System.exit(0);
				return true;
			} else {
				mMenuDrawer.openMenu();
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出系统", Toast.LENGTH_LONG)
						.show();
				return true;
			}
		}
		// Other keys (volume and the like) keep their usual handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here must match the ones onCreate reads back. That includes the pending
		// photo path and location fields, which onActivityResult needs after a recreation.
		C_Global app = ((C_Global) getApplicationContext());
		outState.putString("jsob", app.getjsob());
		outState.putString("jmenu", app.getjsomenu());
		outState.putString("empid", app.getempid());
		outState.putString("echoStr", app.getechoStr());
		outState.putInt("CamType", CamType);
		outState.putString("LocalAddr", LocalAddr);
		outState.putString("newCapturePhotoPath", newCapturePhotoPath);
		outState.putString("LocalLW", LocalLW);
		outState.putString("deptid", app.getdeptid());
		outState.putString("_depName", app.getdeptName());
		outState.putString("HeadIcon", app.getHeadIcon());
		outState.putString("AppInfo_Title", app.getAppInfo_Title());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		C_Global app = ((C_Global) getApplicationContext());
		// Restoring before PostChannelID matters, because that call builds its URL from
		// app.getechoStr().
		if (savedInstanceState != null) {
			mActiveViewId = savedInstanceState.getInt(STATE_ACTIVE_VIEW_ID);
			app.setjsob(savedInstanceState.getString("jsob"));
			app.setjsomenu(savedInstanceState.getString("jmenu"));
			app.setempid(savedInstanceState.getString("empid"));
			app.setechoStr(savedInstanceState.getString("echoStr"));
			app.setdeptid(savedInstanceState.getString("deptid"));
			app.setdeptName(savedInstanceState.getString("_depName"));
			app.setHeadIcon(savedInstanceState.getString("HeadIcon"));
			app.setAppInfo_Title(savedInstanceState.getString("AppInfo_Title"));
			CamType = savedInstanceState.getInt("CamType");
			LocalAddr = savedInstanceState.getString("LocalAddr");
			newCapturePhotoPath = savedInstanceState
					.getString("newCapturePhotoPath");
			LocalLW = savedInstanceState.getString("LocalLW");
		}
		PostChannelID();
		this.pre_bundle = savedInstanceState;
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
				Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setContentView(R.layout.activity_a0);
		mMenuDrawer.setMenuView(R.layout.men_scrollview);

		setContentView(R.layout.activity_a0);
		btn_sz = (ImageView) findViewById(R.id.sz);
		btn_fk = (ImageView) findViewById(R.id.fk1);
		btn_xx = (ImageView) findViewById(R.id.xx1);
		fk = (TextView) findViewById(R.id.fk);
		xx = (TextView) findViewById(R.id.xx);
		// Each icon and its text label open kqjl with the same jumptype: settings 3, messages -8
		// and feedback -6. Each closes the drawer first.
		btn_sz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				JumpKqjl(3, "0", "系统设置");
			}
		});
		sz1 = (TextView) findViewById(R.id.sz1);
		sz1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				JumpKqjl(3, "0", "系统设置");// 系统设置
			}
		});
		xx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				JumpKqjl(-8, "0", "信息");
			}
		});
		btn_xx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				JumpKqjl(-8, "0", "信息");

			}
		});
		fk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				JumpKqjl(-6, "0", "问题反馈");
			}
		});
		btn_fk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				JumpKqjl(-6, "0", "问题反馈");

			}
		});
		try {
			String _menu = null;
			SharedPreferences settings = getSharedPreferences("EHR", MODE_PRIVATE);
			_menu = settings.getString("jsomenu", "");
			String _jb = settings.getString("jsob", "");
			// Calling finish() does not end this method. With an empty person string, nextValue
			// throws JSONException, which skips the rest of the block. An empty menu string alone
			// leaves data null inside setmenulist.
			if (_jb.isEmpty() || _menu.isEmpty()) {
				Intent mainIntent = new Intent(A0.this, Login.class);
				A0.this.startActivity(mainIntent);
				A0.this.finish();
			}
			TextView xm = (TextView) findViewById(R.id.xm);
			TextView gw = (TextView) findViewById(R.id.gw);
			JSONTokener json_person = new JSONTokener(_jb);
			JSONObject person = (JSONObject) json_person.nextValue();

			// getString throws when a key is absent, which skips building the menu and choosing
			// the start screen.
			xm.setText(person.getString("name"));
			gw.setText(person.getString("post"));
			setPersonLogo(person.getString("photo"));
			// The stored photo path is later used by LoadWeb and LoadMapWork for the header icon.
			app.setHeadIcon(person.getString("photo"));
			String empid = person.getString("empid");
			app.setempid(empid);
			// Fills the data field that the start-screen choice below reads.
			setmenulist(_menu, this);
			// The first menu entry picks the start screen. An id of 20 or above opens the web page
			// for that id, id 11 opens the map, and any other id, or no menu at all, keeps the
			// plain layout. The ids are kept as strings, so a non-numeric id throws
			// NumberFormatException here, which the JSONException handler does not catch.
			if (data == null || data.isEmpty()) {
			} else if (Integer.valueOf(data.get(0).get("menu_id").toString()) >= 20) {
				LoadWeb(data.get(0).get("menu_id").toString());
			} else if (Integer.valueOf(data.get(0).get("menu_id").toString()) == 11) {
				LoadMapWork(app.getAppInfo_Title());
			}

		} catch (JSONException e) {
		}

		// An "mread" of 0 marks a stored message (mid, mname) that has not been opened. It is set
		// back to 1 before kqjl is opened with jumptype 4, so the message opens only once. When
		// the key is absent, the default of 1 opens nothing.
		SharedPreferences settings = getSharedPreferences("EHR", MODE_PRIVATE);
		String mname = settings.getString("mname", "");
		String mid = settings.getString("mid", "");
		int p = settings.getInt("mread", 1);
		if (p == 0) {
			settings.edit().putString("mid", mid).putString("mname", mname)
					.putInt("mread", 1).commit();
			JumpKqjl(4, mid, mname);
		}

	}

	WebView webview;

	/**
	 * Builds the URL as ServiceIP + "m.aspx?e=" + echoStr + "&menu=" + menuId. For example, menu
	 * "25" gives ...m.aspx?e=<echo>&menu=25. The header title and icon are set up the same way as
	 * on the map screen, and tapping the icon opens the drawer.
	 */
	private void LoadWeb(String menuId) {
		webview = (WebView) findViewById(R.id.web_kqjl);

		C_Global app = ((C_Global) getApplicationContext());
		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		String url = pub_function.ServiceIP(A0.this) + "m.aspx?e="
				+ app.getechoStr() + "&menu=" + menuId;
		tvhead = (TextView) findViewById(R.id.tv_head);
        tvhead.setText(app.getAppInfo_Title());
        tv_left = (ImageView) findViewById(R.id.tv_left);
        String _url = pub_function.ServiceIP(A0.this)
       + app.getHeadIcon();
		 AsyncImageLoader imageLoader = new AsyncImageLoader();
       imageLoader.setImageViewFromUrl(_url, tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.openMenu();

			}
		});
		// GeoClient handles the page's requests, matching the geolocation setting enabled above.
		webview.setWebChromeClient(new GeoClient());
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			// ProgressDialog.show displays the dialog as soon as this client object is built.
			// After that, onPageStarted and onPageFinished show and dismiss it for each page.
			Dialog progressDialog = ProgressDialog.show(A0.this, null,
					"信息加载中...");

			// Loads every link in this same WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
				progressDialog.show();

			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();

			}
		});
       // The update check runs on every LoadWeb call, so each switch to a web menu entry checks
       // again.
       UpdateManager manager = new UpdateManager(A0.this); 
       //调用自定义更新类中的checkUpdate方法进行版本更新检测
		manager.checkUpdate();
	}

	/**
	 * Menu entries, each a map with the keys menu_title, menu_id, menu_mh and menu_icon, all
	 * holding strings. It is null until setmenulist parses a menu.
	 */
	List<Map<String, Object>> data;

	/**
	 * The avatar URL is ServiceIP + photo. A tap asks a picker for an 80x80 square crop with the
	 * image data returned. It sets CamType to 3 so onActivityResult takes the upload branch.
	 */
	private void setPersonLogo(String photo) {
		String url = pub_function.ServiceIP(A0.this) + photo;
		personlogo = (ImageView) findViewById(R.id.tx);
		TxImageLoader imageLoader = new TxImageLoader();
		imageLoader.setImageViewFromUrl(url, personlogo);
		personlogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				CamType = 3;
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 80);
				intent.putExtra("outputY", 80);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 0);
			}
		});

	}

	/**
	 * optString turns a missing field into "". data is replaced only after the whole array has
	 * parsed, so malformed menu JSON leaves the earlier list, or null, in place.
	 */
	private void setmenulist(String menuJson, Activity activity) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {

			JSONArray jsonArray = new JSONArray(menuJson);
			for (int i = 0; i < jsonArray.length(); i++) {

				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				map.put("menu_title", jsonObject.optString("mn"));
				map.put("menu_id", jsonObject.optString("id"));
				map.put("menu_mh", jsonObject.optString("mh"));
				map.put("menu_icon", jsonObject.optString("mico"));
				list.add(map);
			}
			ListView ls = (ListView) findViewById(R.id.menu_list);
			data = list;
			menu_function myadapter = new menu_function(this, data);
			ls.setCacheColorHint(0);
			ls.setAdapter(myadapter);
			ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The numeric test comes first, so "12" and "11" are reached only for ids
					// below 20. For example, "7" falls through to JumpView. A non-numeric id
					// throws NumberFormatException, which nothing here catches.
					if (Integer.valueOf(data.get(position).get("menu_id")
							.toString()) >= 20) {
						// Restores the layout that holds web_kqjl, because a map entry may have
						// replaced the content with mobile_master.
						A0.this.setContentView(R.layout.activity_a0);
						LoadWeb(data.get(position).get("menu_id").toString());
						mMenuDrawer.closeMenu();
					} else if (data.get(position).get("menu_id").toString()
							.equals("12"))
					{
						// MapType is left as it was for this entry. The "11" entry below forces it
						// to 1.
						LoadMapWork("");
						isWebqd = 1;
					} else if (data.get(position).get("menu_id").toString()
							.equals("11"))
					{
						LoadMapWork("示例移动APP");
						isWebqd = 0;
						MapType = 1;
					} else {
						JumpView.JumpToPage(
								data.get(position).get("menu_id").toString(),
								data.get(position).get("menu_title").toString(),
								A0.this);
						mMenuDrawer.closeMenu();
						// Stops location updates and releases the map while the other page is
						// open.
						DestroyMap();
					}

				}
			});
		} catch (JSONException e) {
		}

	}

	private void JumpKqjl(int jumptype, String menuid, String menuName) {
		// Jumptype 3 always gets the settings title, whatever name the caller passed.
		if (jumptype == 3) {
			menuName = "系统设置";
		}
		Intent mainIntent = new Intent(A0.this, kqjl.class);
		mainIntent.putExtra("jumptype", jumptype);
		mainIntent.putExtra("menuid", menuid);
		mainIntent.putExtra("menuName", menuName);
		A0.this.startActivity(mainIntent);
	}

	/**
	 * Saved and restored with the instance state, so onActivityResult still has the path if the
	 * activity was recreated while the camera ran.
	 */
	private String newCapturePhotoPath = "";
	/**
	 * Selects the result branch in onActivityResult. 1 is a group check-in photo for mobilegroup,
	 * 2 is a personal check-in photo for mobileperson, and 3 is an avatar pick to upload.
	 */
	int CamType = 1;

	/**
	 * The file is named from the local time as yyyyMMddHHmmss; HH is the 24-hour clock. The path
	 * is kept in newCapturePhotoPath, because onActivityResult passes that field on rather than
	 * anything from the result intent.
	 */
	private void startCamera(View v) {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		CharSequence sDateTime = DateFormat.format("yyyyMMddHHmmss",
				Calendar.getInstance(Locale.CHINA));
		String filename = sDateTime + ".jpg";
		newCapturePhotoPath = Environment.getExternalStorageDirectory() + "/"
				+ filename;

		it.putExtra("camerasensortype", 2);
		it.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(newCapturePhotoPath)));
		startActivityForResult(it, 10);
	}

	/**
	 * Posts the company code, push user name, channel id and an "mbos" of 1 to the saveMobile
	 * endpoint. The response is only logged and a failure is ignored. It runs on every onCreate,
	 * including recreations.
	 */
	private void PostChannelID() {
		C_Global app = ((C_Global) getApplicationContext());
		SharedPreferences settings = getSharedPreferences("EHR", MODE_PRIVATE);
		String qydm1 = settings.getString("qydm", "");
		String channelId = settings.getString("channelId", "");
		String tuiusername = settings.getString("tuiusername", "");
		String str = pub_function.ServiceIP(A0.this) + "m.aspx?e="
				+ app.getechoStr() + "&p=saveMobile";
		AsyncHttpClient _client = new AsyncHttpClient();
		RequestParams _params = new RequestParams();
		// The JSON is built by string concatenation. For example, "A1", "u" and "c" give
		// {"company":"A1","uid":"u","meid":"c","mbos":"1"}.
		String _paramValue = "{\"company\":\"" + qydm1 + "\",\"uid\":\""
				+ tuiusername + "\",\"meid\":\"" + channelId + "\",\"mbos\":\""
				+ 1 + "\"}";
		_params.put("jparam", _paramValue);
		_client.post(str, _params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				String _str = new String(content);
				Log.v("ffffff", "ffffff_str=" + _str);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 调用成功回调函数
		// The request code is not checked. Only RESULT_OK is handled, and CamType chooses what
		// happens next.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { // 结果为RESULT_OK：成功，为RESULT_CANCELED：失败
			if (CamType == 1) {
				if (isWebqd == 0) {

					// Passes the address, the photo path from startCamera and the
					// "longitude,latitude" string. When isWebqd is 1, the photo is not forwarded
					// anywhere.
					Intent mainIntent = new Intent(A0.this,
							mobilegroup.class);
					mainIntent.putExtra("addr", LocalAddr);
					mainIntent.putExtra("img", newCapturePhotoPath);
					mainIntent.putExtra("WL", LocalLW);
					A0.this.startActivity(mainIntent);

				} else if (isWebqd == 1) {

				}
			} else if (CamType == 2) {
				if (isWebqd == 0) {

					Intent mainIntent = new Intent(A0.this,
							mobileperson.class);
					mainIntent.putExtra("addr", LocalAddr);
					mainIntent.putExtra("img", newCapturePhotoPath);
					mainIntent.putExtra("WL", LocalLW);
					A0.this.startActivity(mainIntent);

				} else if (isWebqd == 1) {

				}
			} else if (CamType == 3) {
				// With no returned data or an empty data string, the avatar and the server stay
				// unchanged.
				if (data != null && data.getDataString() != null && !data.getDataString().equals("")) {
					try {
						ContentResolver resolver = getContentResolver();
						Uri originalUri = data.getData(); // 获得图片的uri
						// The picked image is decoded twice, once for the view and once as the
						// bitmap to upload.
						personlogo.setImageBitmap(MediaStore.Images.Media
								.getBitmap(resolver, originalUri));
						Bitmap bm = MediaStore.Images.Media.getBitmap(resolver,
								originalUri);
						// The dialog is dismissed when the upload answers or fails.
						pd = ProgressDialog.show(A0.this, "系统提示",
								"头像上传中.....", true, false);
						PostPicService(bm);

					} catch (IOException e) {

					}
				}
			}

		}
	}

	// ----------------------------------------------------//
	private MapView GmapView;
	Bitmap myBitmap;
	private ImageView tv_left;

	private ProgressDialog pd;
	Bitmap bitmap;

	private ImageView tv_ref;
	private ImageView tv_undo;
	private TextView tvhead;

	/**
	 * Refuses to open while the mock-location setting is non-zero; the setting defaults to 0 when
	 * absent. Otherwise it swaps in mobile_master and resets isFirstLoc so the next fix recentres
	 * the map. It then rebuilds the map through InitMap; both MapType branches do the same thing.
	 * It also wires the header and the four check-in buttons.
	 */
	private void LoadMapWork(String title) {
		int isOpen = Settings.Secure.getInt(A0.this
				.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
		if (isOpen == 0) {
			setContentView(R.layout.mobile_master);
			isFirstLoc = true;
			mMenuDrawer.closeMenu();
			try {
				// mMapView is null before the first map load and after DestroyMap, so failures are
				// swallowed.
				mMapView.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
			try {
				// GmapView stays null unless InitGMap has run.
				GmapView.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
			if (MapType == 1) {
				InitMap();
				mMapView.setVisibility(View.VISIBLE);
			} else if (MapType == 2) {
				InitMap();
				mMapView.setVisibility(View.VISIBLE);
			}
			tvhead = (TextView) findViewById(R.id.tv_head);
			tv_left = (ImageView) findViewById(R.id.tv_left);
			C_Global app = ((C_Global) getApplicationContext());
			tvhead.setText(app.getAppInfo_Title());
			String url = pub_function.ServiceIP(A0.this)
					+ app.getHeadIcon();
			try {
				 AsyncImageLoader imageLoader = new AsyncImageLoader();
	              imageLoader.setImageViewFromUrl(url, tv_left);
			} catch (Exception e) {
			}
			tv_left.setVisibility(View.VISIBLE);
			tv_left.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mMenuDrawer.openMenu();

						}
					});
			tv_ref = (ImageView) findViewById(R.id.tv_ref);
			tv_ref.setVisibility(View.VISIBLE);
			tv_undo = (ImageView) findViewById(R.id.tv_undo);
			tv_undo.setVisibility(View.INVISIBLE);
			// Flips MapType and rebuilds the screen. With type 2, fixes keep moving the marker but
			// no longer update LocalLW or LocalAddr.
			tv_undo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (MapType == 1) {
						MapType = 2;
					} else if (MapType == 2) {
						MapType = 1;
					}
					LoadMapWork("示例移动APP");
				}
			});
			// Returns to type 1 and rebuilds, which also recentres the map on the next fix.
			tv_ref.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MapType = 1;
					LoadMapWork("示例移动APP");
				}
			});
			btn_ttqd = (RadioButton) findViewById(R.id.ttqd);
			btn_ttqd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The camera opens only once a reverse geocode has filled LocalAddr. Until
					// then the tap does nothing.
					if (LocalAddr != null && !"".equals(LocalAddr)) {
						CamType = 1;
						startCamera(v);
					}
				}
			});
			btn_pzqd = (RadioButton) findViewById(R.id.pzqd);
			btn_pzqd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (LocalAddr != null && !"".equals(LocalAddr)) {
						CamType = 2;
						startCamera(v);
					}
				}
			});

			btn_ptqd = (RadioButton) findViewById(R.id.ptqd);
			btn_ptqd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (LocalAddr != null && !"".equals(LocalAddr)) {
						Intent mainIntent = new Intent(A0.this,
								ptqd.class);
						mainIntent.putExtra("addr", LocalAddr);
						mainIntent.putExtra("WL", LocalLW);
						A0.this.startActivity(mainIntent);
					}
				}
			});
			// Opens kqjl with jumptype 2 and empty menu values.
			RadioButton btn_kqjl = (RadioButton) findViewById(R.id.kqjl);
			btn_kqjl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					JumpKqjl(2, "", "");
				}
			});
		} else {
			new AlertDialog.Builder(A0.this)
					.setMessage("请关闭手机的模拟位置功能")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}

	}

	/**
	 * Each release step has its own try block, so a null field or a failing step never skips the
	 * later ones. The client is stopped first so no new fixes arrive. Setting mMapView to null
	 * makes onResume and the location listener ignore the old map.
	 */
	protected void DestroyMap() {

		try {
			mLocClient.stop();
		} catch (Exception e) {

		}
		try {
			mLocClient = null;
		} catch (Exception e) {

		}

		try {
			mBaiduMap.setMyLocationEnabled(false);
		} catch (Exception e) {
		}
		try {
			mMapView.onDestroy();
		} catch (Exception e) {
		}
		try {
			mMapView = null;
		} catch (Exception e) {
		}
		try {
			mSearch.destroy();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs pub_function.compressImage first, then encodes the result as PNG, which ignores the
	 * quality value of 100. The bytes are sent as Base64 in jparam to the "&photo=-2" URL. The pd
	 * dialog opened by onActivityResult is dismissed on both success and failure.
	 */
	private void PostPicService(Bitmap bitmap) {
		try {
			bitmap = pub_function.compressImage(bitmap);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] buffer = baos.toByteArray();
			// Base64.DEFAULT inserts line breaks into the encoded text.
			String photo = Base64.encodeToString(buffer, 0, buffer.length,
					Base64.DEFAULT);
			RequestParams params = new RequestParams();
			params.put("jparam", photo);
			C_Global app = ((C_Global) getApplicationContext());
			String _url = pub_function.ServiceIP(A0.this) + "m.aspx?e="
					+ app.getechoStr() + "&photo=-2";
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(_url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						byte[] content) {
					pd.dismiss();

				}

				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					pd.dismiss();
					pub_function.ShowMessage(A0.this, "系统提示", "头像上传失败，请检查网络!");
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty until a reverse geocode answers while MapType is 1. An empty value keeps the check-in
	 * buttons inert.
	 */
	String LocalAddr = "";
	/**
	 * Holds "longitude,latitude" in bd09ll. For example, a fix at latitude 31.2 and longitude
	 * 121.5 gives "121.5,31.2".
	 */
	String LocalLW = "";
	private Button btn_ttqd;
	private Button btn_pzqd;
	private Button btn_ptqd;

	private void InitGMap() {
		// Only looks up the view; aMap is left as it is.
		GmapView = (MapView) findViewById(R.id.amapview);

		if (aMap == null) {
		}
	}

	com.baidu.mapapi.map.MapView mMapView;
	private MyLocationConfiguration.LocationMode mCurrentMode; // 定位
	BitmapDescriptor mCurrentMarker;
	BaiduMap mBaiduMap;
	private UiSettings mUiSettings;

	private void InitMap() {
		// The map, location client and geocoder of an earlier call are released first.
		DestroyMap();
		mMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Removes the child view at index 1 of the map view.
		mMapView.removeViewAt(1);
		// Zoom 17 is applied before the first fix arrives; the first fix then centres the map.
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17).build());
		mBaiduMap.setMapStatus(msu);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);

		mUiSettings = mBaiduMap.getUiSettings();
		// With scroll and zoom gestures off, the user cannot move the view away from the current
		// fix.
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setZoomGesturesEnabled(false);

		mSearch = GeoCoder.newInstance();
		// Reverse-geocode answers come back to this activity in onGetReverseGeoCodeResult.
		mSearch.setOnGetGeoCodeResultListener(this);

		mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
		mLocClient = new LocationClient(A0.this); // 初始化百度MapU 定位类
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置定位结果类型
		// Asks for a fix every 10 000 ms, and each fix triggers its own reverse geocode.
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Null when no map is open, after DestroyMap.
	 */
	LocationClient mLocClient;

	/**
	 * A single listener instance is registered with every client that InitMap creates.
	 */
	public MyLocationListener myListener = new MyLocationListener();

	/**
	 * mMapView is null before the map first opens and after DestroyMap, hence the try block.
	 */
	@Override
	protected void onPause() {
		try {
			mMapView.onPause();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the location client, map view and geocoder before the activity goes away.
		DestroyMap();
		super.onDestroy();
	}

	// -------------------定位--------------------//
	@Override
	protected void onResume() {
		super.onResume();
		// Skips the map when none is open or DestroyMap has released it.
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	/**
	 * Only reverse geocodes are requested, so forward results are not handled.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// 这里不需要去写，自动添加

	}

	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	boolean isFirstLoc = true;// 是否第一次定位

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// With MapType 2, LocalAddr keeps the address from the last type-1 fix.
		if (MapType == 1) {
			LocalAddr = result.getAddress();
		}
	}

	/**
	 * For each fix, it sets the location layer's accuracy, a fixed direction of 100 and the
	 * position, recentres on the first fix after LoadMapWork, and requests the address. Both
	 * MapType branches place the marker at the raw fix; they differ only in updating LocalLW.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			double marcLatitude;
			double marcLongitude;
			double Latitude = location.getLatitude();
			double Longitude = location.getLongitude();
			if (MapType == 1) {
				marcLatitude = Latitude;
				marcLongitude = Longitude;
				LocalLW = Longitude + "," + Latitude;
			} else {
				marcLatitude = Latitude;
				marcLongitude = Longitude;
			}
			String addr = location.getProvince() + location.getCity()
					+ location.getStreet() + location.getStreetNumber()
					+ location.getAddrStr();

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(marcLatitude)
					.longitude(marcLongitude).build();
			mBaiduMap.setMyLocationData(locData);

			// isFirstLoc is reset by LoadMapWork, so the map recentres once per load and then
			// stays put on later fixes.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			LatLng ptCenter = new LatLng(marcLatitude, marcLongitude);

			// Runs on every fix; the answer arrives asynchronously in onGetReverseGeoCodeResult.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

		}
	}
}
