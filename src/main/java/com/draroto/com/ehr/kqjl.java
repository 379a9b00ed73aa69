/*
 * Shows a server page in a WebView whose address depends on the intent extra "jumptype". Types 1,
 * 3, 4, -6 and -8 take the header from "menuName", and every other value uses the
 * attendance-timeline title and page. Each URL is pub_function.ServiceIP plus a page path, with
 * the stored "echoStr" appended as parameter e. The back key walks the WebView history before
 * leaving the activity. Links that contain resetAutoLogin.aspx clear the auto-login flag instead
 * of loading, and all other links open in the same WebView.
 */
package com.draroto.com.ehr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draroto.com.common.pub_function;

public class kqjl extends Activity{
	/**
	 * The default of 2 reaches both else branches, which select the attendance-timeline title and
	 * page.
	 */
	int jumptype=2;			//跳转类型
	String menuid="";                      //菜单编号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kqjl);
		ImageButton btn_post = (ImageButton)findViewById(R.id.btn_post);
		btn_post.setVisibility(View.INVISIBLE);
		TextView sub_tv_head = findViewById(R.id.sub_tv_head);
		ImageButton btn_back = findViewById(R.id.btn_leftTop);
		Intent intent1 = getIntent();
		jumptype = intent1.getIntExtra("jumptype",2);
		if(jumptype==1||jumptype==3||jumptype==-6||jumptype==-8){
			sub_tv_head.setText(intent1.getStringExtra("menuName"));
		}else if(jumptype==4){
			sub_tv_head.setText(intent1.getStringExtra("menuName"));
		}else{
			sub_tv_head.setText("考勤时间轴");
		}
		//菜单编号
		menuid = intent1.getStringExtra("menuid");
	    btn_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    //加载页面
	    LoadWeb(); 
	} 
	
	WebView webview;
	// 只要在webView中使用back键返回html页面，就需要对activity进行设置
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // webview is assigned in LoadWeb during onCreate, before any key event can arrive.
	    // Returning true uses up the key, so the activity stays open while there is page history.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
	        webview.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void LoadWeb(){
		webview = (WebView)findViewById(R.id.web_kqjl);
        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true); 
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // echoStr falls back to "", which leaves e empty in the URL.
        SharedPreferences sett = getSharedPreferences("EHR", MODE_PRIVATE);
    	String echo = sett.getString("echoStr", "");
    	String url="";
        // For example, jumptype 1 with menuid "12" yields ServiceIP + "m.aspx?e=" + echo +
        // "&menu=12".
        if(jumptype==1) url=pub_function.ServiceIP(kqjl.this)+"m.aspx?e="+echo+"&menu="+menuid;	//跳转到自助的
    	else if(jumptype==3) url= pub_function.ServiceIP(kqjl.this)+"app/Settings.aspx?e="+echo;	//跳转到系统设置的
    	else if(jumptype==-6) url=pub_function.ServiceIP(kqjl.this)+"app/Feedback.aspx?e="+echo;	//跳转到反馈建议的
    	else if(jumptype==-8) url=pub_function.ServiceIP(kqjl.this)+"app/Information.aspx?e="+echo;	//跳转到关于我们的
    	else if(jumptype==4){
    		//跳转到push通知详细信息页面
    		String msgtype = sett.getString("msgtype", "");	//推送消息类型
    		// msgtype comes from preferences, not from the intent, so it reflects the last stored
    		// value.
    		url = pub_function.ServiceIP(kqjl.this)+"app/PushInformation.aspx?e="+echo+"&mid="+menuid+"&msgtype="+msgtype;
    	}else{
    		url= pub_function.ServiceIP(kqjl.this)+"app/AttLogsAxis.aspx?e="+echo;	//跳转到考勤轴的
    	}
        webview.loadUrl(url);
    	webview.setWebChromeClient(new GeoClient()); 
        webview.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
            	// The match can be anywhere in the URL. Setting zddl to 0 makes ScreenPlash send
            	// the next launch to Login. Returning true keeps the page from loading.
            	if(url.indexOf("resetAutoLogin.aspx")>=0){
            		SharedPreferences settings = getSharedPreferences("EHR", MODE_PRIVATE);
            		// commit writes the change before returning, so the flag is stored before the
            		// dialog appears.
            		settings.edit().putInt("zddl", 0).commit();
            		new AlertDialog.Builder(kqjl.this).setTitle("系统提示").setMessage("取消自动登录成功！").setPositiveButton("确定",
    		    			 new DialogInterface.OnClickListener() { 
         					 @Override 
         					 public void onClick(DialogInterface dialog, int which) { 
         					 } 
         			  }).show();
            		return true;
            	} else {
                    // Every other link is loaded in this same WebView rather than handed to
                    // another app.
                    view.loadUrl(url);
                    return true;
                }
            }
        });
	}
}
