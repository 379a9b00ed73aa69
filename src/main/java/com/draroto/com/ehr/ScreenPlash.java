/*
 * Shows a full-screen splash for one second, then uses the "EHR" preferences to choose between
 * automatic login and the Login screen. Automatic login happens only when the flag "zddl" is 1 and
 * the stored company address, user name and password are all non-empty. In that case setListener
 * shows a progress dialog and calls Logon.UserLogon on a worker thread. The reply is split on ':'
 * and posted to handler, which on the main thread opens A0 or returns to Login. The field msg_txt
 * carries the error text from the worker to handler. An exception inside the delayed block also
 * leads to Login.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.android.pushservice.PushManager;
import com.draroto.com.common.Logon;
import com.draroto.com.common.pub_function;

public class ScreenPlash extends Activity{
   /**
    * Delay in milliseconds before the preference check runs, so the splash layout stays on screen
    * for at least this long.
    */
   private final int SPLASH_DISPLAY_LENGTH = 1000;   //延迟一秒
   private String msg_txt;     //提示文字
   private String qydz;
   private String yhmc;
   private String yhmm;
   private ProgressDialog pd;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // requestWindowFeature has to come before setContentView, so this order must be kept.
       requestWindowFeature(Window.FEATURE_NO_TITLE); 
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
  	            WindowManager.LayoutParams.FLAG_FULLSCREEN); 
       setContentView(R.layout.screen_plash);
       new Handler().postDelayed(new Runnable() {
          public void run() {
       	   try{
	       	   SharedPreferences settings = getSharedPreferences("EHR",MODE_PRIVATE);
	           // A missing key reads as 0, so a first launch with nothing stored goes straight to
	           // Login.
	           int zddl_value = settings.getInt("zddl",0);	//自动登录值
	           if(zddl_value==1){
	        	   qydz = settings.getString("qydz", "");//读取企业地址输入值
	        	   yhmc = settings.getString("yhmc", "");//读取用户名输入值
	       	       yhmm = settings.getString("yhmm", "");//读取用户密码输入值  
	       	       // Each missing key reads as the "" default, so it counts as empty here.
	       	       if(qydz.isEmpty()||yhmc.isEmpty()||yhmm.isEmpty()){
	       	    	 Intent mainIntent = new Intent(ScreenPlash.this,Login.class);	//自动登录，必须有企业代码，用户代码和用户秘密才能正常登录，否则跳转到登录页
	    	    	 ScreenPlash.this.startActivity(mainIntent);
	    	    	 ScreenPlash.this.finish();
	       	       }else{
		       	       // setListener returns as soon as the worker thread starts; switching
		       	       // screens happens later in handler.
		       	       setListener();
		       	       //设置百度推送token
		       	       PushManager.startWork(getApplicationContext(),
		       	               0,
		       	               Utils.getMetaValue(ScreenPlash.this, "api_key"));
	       	       }
	           }else{
	        	   Intent mainIntent = new Intent(ScreenPlash.this,Login.class);	//自动登录功能没打开，则跳转到登录页
   	    	       ScreenPlash.this.startActivity(mainIntent);
   	    	       ScreenPlash.this.finish();
	           }
       	   }catch(Exception ex){
     		  Intent mainIntent = new Intent(ScreenPlash.this,Login.class);	//发生异常，则跳转到登录页
 	    	  ScreenPlash.this.startActivity(mainIntent);
 	    	  ScreenPlash.this.finish();
           }
          }
       }, SPLASH_DISPLAY_LENGTH);
   }
   
	//本线程用于处理登录后的界面
	private Handler handler = new Handler() {
		// Created in a field initializer of the activity, so messages are handled on the main
		// thread. A message with what 0 shows msg_txt and goes back to Login, and what 1 opens A0;
		// both finish the splash. pd is assigned in setListener before the worker starts, so it is
		// set by the time a message arrives.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:		//判断到访问失败了
				pd.dismiss();//关闭ProgressDialog
        	    pub_function.ShowMessage(ScreenPlash.this, "系统提示",msg_txt);
	            Intent mainIntent = new Intent(ScreenPlash.this,Login.class);
	   	   		ScreenPlash.this.startActivity(mainIntent);
	   	   		ScreenPlash.this.finish();
				break;
			case 1:		//判断到登陆用户名和授权码匹配
				pd.dismiss();//关闭ProgressDialog
				Intent V1Intent = new Intent(ScreenPlash.this,A0.class);
				ScreenPlash.this.startActivity(V1Intent);
				ScreenPlash.this.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};   
	
	/**
	 * For what 1 it shows an alert and starts Login without calling finish, so the splash stays on
	 * the back stack.
	 */
	private Handler qydmmsg = new Handler() {	//判断企业地址、用户名和授权码不匹配
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:		//判断到登陆用户名和授权码不匹配
				new AlertDialog.Builder(ScreenPlash.this)
				  .setTitle("系统提示")
				  .setMessage("企业代码不合法！\n，请重新输入!")
				  .setPositiveButton("确定", null).show();	
				Intent mainIntent = new Intent(ScreenPlash.this,Login.class);
		   		ScreenPlash.this.startActivity(mainIntent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
    
	/**
	 * 登陆事件触发
	 */
	private void setListener(){
	   //显示等待画面		
	   this.pd = ProgressDialog.show( ScreenPlash.this, "系统提示","登录中....", true, false);
	   //启动登陆线程，直接连接服务器
	   new Thread() {
			public void run() {
					String b =Logon.UserLogon(ScreenPlash.this,yhmc, yhmm);
					// The reply is read as "code:message". For example "0:ok" means success, while
					// "1:wrong password" puts "wrong password" in a[1].
					String a[] = b.split(":");
					if (a[0].trim().equals("0")){	//获取authcode成功，可以跳转到主页
		     			// msg_txt is written before sendMessage so handler reads the value for
		     			// this attempt.
		     			msg_txt = "";
		           		Message msg = new Message();  
		       			msg.what = 1;    //进入主页
		       			handler.sendMessage(msg);		//进入主页
					}else{		//获取authcode失败，则弹出错误提示
						 // A non-zero reply with no ':' leaves a as a single element, so a[1]
						 // throws and the generic failure text is used instead.
						 try{
							 msg_txt=a[1];
						 }catch(Exception ex){
							 msg_txt="登录失败，请重新登录！";
						 }
			     		 Message msg = new Message();  
			       		 msg.what = 0;    //显示提示信息
			       		 handler.sendMessage(msg);
					}
			}
	  }.start();//启动线程处理消息
	}
}
