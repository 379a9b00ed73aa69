/*
 * Drives the sign-in screen and starts push registration. The first time the window gains focus,
 * it restores saved values from the "EHR" preferences. When qydm loses focus, or Enter is pressed
 * in it, a background HTTP lookup runs: a non-empty reply is stored with qydm as qydz, and an
 * empty one posts to qydmmsg. Enter in yhmm or a tap on the login button first checks the network
 * and the service address, then calls setListener. setListener logs on in a thread and reports
 * back through handler, which either opens A0 and finishes this activity or shows msg_txt.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.draroto.com.common.Logon;
import com.draroto.com.common.pub_function;

public class Login extends Activity {
	EditText qydm;
	EditText yhmc;
	EditText yhmm;
	CheckBox jzmm;
	CheckBox zddl;
	ImageButton btn_Login;
	/**
	 * Created by setListener and dismissed by handler on either outcome, so handler must only
	 * receive messages after setListener has run.
	 */
	private ProgressDialog pd;
	/**
	 * Written by the logon thread before it posts what 0, and read by handler to fill the error
	 * dialog.
	 */
	private String msg_txt;
	private String menu_info;
	private String person_info;
	/**
	 * Set true on the first focus gain and never reset for this activity instance.
	 */
	private boolean filled = false;
	
	//处理登录结果
	private Handler handler = new Handler() {  
        // what 1 means the logon reply began with "0" and what 0 means any other reply; other
        // values only reach super.
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case 1:{pd.dismiss();//关闭进度条
			   //移交首页Activity。
			   Intent V1Intent = new Intent(Login.this,A0.class);
			   // Finishing right after starting A0 removes this screen from the back stack, so
			   // Back from A0 does not return here.
			   startActivity(V1Intent);
			   Login.this.finish();
			   }break;
            case 0:{pd.dismiss();//关闭进度条
			   	//提示错误消息
			   pub_function.ShowMessage(Login.this, "系统提示",msg_txt);
			   }break;
            }        
            super.handleMessage(msg);        
        }        
    };   
    
    //错误信息提醒
    private Handler qydmmsg =new Handler() {          
        // Only the qydm lookup threads post here, always with what 1. The Handler was created on
        // the main thread, so the dialog can be shown from this method.
        public void handleMessage(Message msg) {  
        	switch (msg.what) {		
			case 1:{
					new AlertDialog.Builder(Login.this)
					.setTitle("系统提示")
					.setMessage("企业代码不合法！\n，请重新输入!")
					.setPositiveButton("确定", null)
					.show();
					// Focus goes back to qydm so the value can be retyped; leaving the field again
					// repeats the lookup through its focus listener.
					qydm.setFocusable(true); 
					qydm.requestFocus();
				   }break;
        	}
        	super.handleMessage(msg);
          
                    
        }        
    };         
   
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
   
   //只在第一次取得焦点时填入保存的值，不覆盖用户输入
   if ( hasFocus && !filled ) {
	   filled = true;
	   SharedPreferences settings = getSharedPreferences("EHR", MODE_PRIVATE);
	    // qydm is always restored, while yhmc and yhmm are restored only when jzmm was saved as 1.
	    qydm.setText(settings.getString("qydm", ""));
	   
	   // Both flags default to 0 when never saved, so a first run leaves both boxes unchecked and
	   // both fields empty.
	   int jzmm_value = settings.getInt("jzmm", 0);
	   int zddl_value = settings.getInt("zddl", 0);
	   
       if (jzmm_value == 1){
    	   jzmm.setChecked(true);
    	   yhmc.setText(settings.getString("yhmc", ""));
		   yhmm.setText(settings.getString("yhmm", ""));
    	   
           }     
       if (zddl_value == 1){
		   zddl.setChecked(true);
		}			
   	  }
    } 
    

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Log显示内容。
		Utils.logStringCache=Utils.getLogText(getApplicationContext());
		
		setContentView(R.layout.login);
		
		C_Global app = (C_Global)getApplicationContext();
		// echoStr starts empty here; MyPushMessageReceiver treats an empty echoStr as the case
		// that needs this screen.
		app.setechoStr("");
		
		qydm=(EditText)findViewById(R.id.e_qydm);
		yhmc=(EditText)findViewById(R.id.e_username);
		yhmm=(EditText)findViewById(R.id.e_pwd);
		jzmm=(CheckBox)findViewById(R.id.jzmm);
		zddl=(CheckBox)findViewById(R.id.zddl);

		yhmc.setFocusable(true); 
		yhmc.requestFocus();
		
		//获取配置文件中的pushKey值， 初始化。
		PushManager.startWork(getApplicationContext(),0, Utils.getMetaValue(this, "api_key"));
      
		qydm.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
	            @Override        
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
    	            // An IME Done action or a hardware Enter key both qualify; event is null for
    	            // IME actions, hence the null check.
    	            if (actionId== EditorInfo.IME_ACTION_DONE    
	                    || (event != null     
	                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {    
	                
	                // HttpGet blocks on the network, so it runs off the main thread; focus moves
	                // to yhmc at once without waiting for the reply.
	                new Thread(){
	                	@Override
	                	public void run() {
	    					//通过企业代码获取服务器地址。	                		
		                	String url="http://api.ehr-directory.example/cc.aspx?cc="+qydm.getText();
		                	String qydz=pub_function.HttpGet(url);
		                	
		                	//企业代码地址不为空则保存，否则提示无效的企业代码。
					    		if (qydz.isEmpty()==false){
					    			//写入参数，以便应用偏好管理设置保存。
					    			SharedPreferences settings = getSharedPreferences("EHR", MODE_PRIVATE);
					    			// commit writes synchronously on this background thread,
					    			// keeping qydm and qydz together as one pair.
					    			settings.edit().putString("qydm", qydm.getText().toString()).putString("qydz", qydz).commit();
					    		}
					    		else{
					    			 Message msg = new Message();
									 msg.what = 1;
									 qydmmsg.sendMessage(msg);
					    	     }       
	                	 } 		
		    		}.start();
		            yhmc.setFocusable(true); 
		            yhmc.requestFocus();
		            // Returning true consumes the action so the keyboard's default handling is
		            // skipped.
		            return true;
	                } 
	                
	                // Any other action falls through to the default behaviour.
	                return false; 
	            	}     
	        	});
       
        yhmc.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
            @Override        
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {            
            	if (actionId== EditorInfo.IME_ACTION_DONE    
                    || (event != null     
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {               
		            // Enter in yhmc only moves focus to yhmm; no request is made.
		            yhmm.setFocusable(true); 
		            yhmm.requestFocus();
		            return true;
                } 
                return false;  
            	}     
        	}); 
        
        
        yhmm.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
            @Override        
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {            
            	if (actionId== EditorInfo.IME_ACTION_DONE    
                    || (event != null     
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {               
              		// Both network connectivity and a non-empty ServiceIP are required before
              		// logon; the login button applies the same test.
              		if (pub_function.isNetworkConnected(Login.this) == false        				
        				|| pub_function.ServiceIP(Login.this).isEmpty() == true) 
        			{	
					   new AlertDialog.Builder(Login.this)
					        .setTitle("系统提示")
					        .setMessage("网络不通或者服务器地址获取错误\n请检查配置信息")
					        .setPositiveButton("确定", 
					        		new DialogInterface.OnClickListener(){
										// The button handler is empty, so pressing it just closes
										// the dialog.
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											
										}})
					        .show();			
        			}
					else {//关闭Android输入法。
						  	InputMethodManager imm = ( InputMethodManager )getSystemService(Context.INPUT_METHOD_SERVICE);
            				// The keyboard is hidden before the progress dialog appears.
            				imm.hideSoftInputFromWindow(yhmm.getWindowToken(), 0);						
							setListener();		
					      }
            		// Returns true on both branches, so Enter in yhmm is always consumed.
            		return true;   
                } 
                    
                return false; 
            	}     
        	}); 
        
		btn_Login=(ImageButton)findViewById(R.id.btn_login);//登录
		//事件监听器。
		btn_Login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//记住密码是否选择。
			    int zddl_value = 0;
			    SharedPreferences settings = getSharedPreferences("EHR", MODE_PRIVATE);
			    // zddl is saved as 1 or 0 whether or not jzmm is checked.
			    if ( zddl.isChecked() == true ) zddl_value=1;
			                 	
			    // Saving happens before the network check, so the jzmm and zddl choices are kept
			    // even when logon is not attempted. Unchecked jzmm blanks yhmc and yhmm so that
			    // onWindowFocusChanged later restores nothing.
			    if ( jzmm.isChecked() == true ) {
	          	   settings.edit()
	          	   .putString("yhmc", yhmc.getText().toString())
	          	   .putString("yhmm", yhmm.getText().toString().trim())
	          	   .putInt("jzmm", 1)
	          	   .putInt("zddl", zddl_value).commit();
	             }
	             else{
	          	  //保存的用户密码置空。
	             settings.edit()
			           	 .putString("yhmc", "")
				   		 .putString("yhmm", "")
				         .putInt("jzmm", 0)
			 			 .putInt("zddl", zddl_value).commit();
	                 }
	
			   	if (pub_function.isNetworkConnected(Login.this) == false        				
	    				|| pub_function.ServiceIP(Login.this).isEmpty() == true) 
	    			{	
						   new AlertDialog.Builder(Login.this)
						        .setTitle("系统提示")
						        .setMessage("网络不通或者服务器地址获取错误\n请检查配置信息")
						        .setPositiveButton("确定", 
						        		new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
											}})
						        .show();			
	    			}
					else {
						   // Unlike the yhmm Enter path, the keyboard is not hidden here.
						   setListener();
				       }			    			
			}
		});
		
		//企业代码的处理
		qydm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			//监听
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Only focus loss triggers the lookup. Because Enter in qydm also moves focus to
				// yhmc, that path can run this lookup in addition to its own.
				if (!hasFocus){
					//从服务器端获取ip地址并且显示到界面
            		new Thread(){
                		@Override
                		public void run() {
	                		//通过企业代码获取服务器地址。	                		
		                	String url="http://api.ehr-directory.example/cc.aspx?cc="+qydm.getText();
		                	String qydz=pub_function.HttpGet(url);
		                	//取得企业代码地址。				                	
					    		if (qydz.isEmpty()==false){
					    			//写入参数，以便偏好管理设置保存。
					    			SharedPreferences settings = getSharedPreferences("EHR", MODE_PRIVATE);
					    			settings.edit().putString("qydm", qydm.getText().toString()).putString("qydz", qydz).commit();
					    		}
					    		else{
					    			 Message msg = new Message();
									 msg.what = 1;
									 qydmmsg.sendMessage(msg);
					    	     }       
	                		     } 		
		    			}.start();
				}
				}
		});
	
	}    
	

private void setListener()
{
         // The dialog is indeterminate and not cancelable, so it stays up until handler dismisses
         // it.
         pd = ProgressDialog.show(Login.this,"系统提示", "登录中....",true,false);
  //登录项目数据。
  new Thread(){
      public void run() {
               //异步调用登陆WebService      
	String b=Logon.UserLogon(Login.this,yhmc.getText().toString(), yhmm.getText().toString());
	// The reply is split on colons, and a first part of "0" (after trim) counts as success. For
	// example, "1:bad password" sets msg_txt to "bad password" and posts what 0.
	String[] a=b.split(":");

	    	if (a[0].trim().equals("0"))
	    	{
	    		// Cleared on success so that no earlier error text remains.
	    		msg_txt="";
	            Message msg = new Message();
	  			msg.what = 1;
	  			handler.sendMessage(msg);
	    	}
	    	else{
		   		msg_txt=a[1];
		        Message msg = new Message();
		  		msg.what = 0;
		  		handler.sendMessage(msg);
		   	}  
     }
  }.start(); 
  }
}
