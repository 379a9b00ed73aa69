/*
 * Talks to the configured HR service. One SOAP call posts a parameter map to a table method, and a
 * second sends a source string to an encryption method. The login flow runs three requests through
 * pub_function.posturl: it fetches a key, hashes the key with a timestamp to log in, then fetches
 * the app title. On success the employee info, top menu and department are cached both in the
 * C_Global application object and in the EHR preferences. The result is a "code:message" string.
 */
package com.draroto.com.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.draroto.com.ehr.C_Global;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Logon {
	/**
	 * Each map entry becomes a SOAP property. The method returns the response body, or null when
	 * the call or the cast throws or no body arrives.
	 */
	public static SoapObject SoapPost(Context context,
			Map<String, String> map) {
		SoapObject rs_soap = null;
		// 第一步，创建SoapObject对象
		SoapObject rpc = new SoapObject("http://bundur.com/","GPIBJsonTable");
		// 第二步，设置SoapObject的属性
		for (String key : map.keySet()) {
			rpc.addProperty(key, map.get(key));
		}
		
		// 第三步，设置SoapObject版本信息
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
        //第四步，设置输出的SoapObject
        envelope.setOutputSoapObject(rpc);
        // The endpoint is the ServiceIP prefix followed by a fixed path, so the prefix must end
        // with a slash.
        String uRl =  pub_function.ServiceIP(context) + "common/DataProvider.asmx";
		HttpTransportSE ht=new HttpTransportSE(uRl ,pub_function.TimeOut);
        
        try {
        	ht.call("http://bundur.com/GPIBJsonTable", envelope);        	
            SoapObject result = (SoapObject) envelope.bodyIn;

            if (result != null) {
    			rs_soap = result;
            }
        } catch (Exception e) {
        }
        
		return rs_soap;
	}
	
	public void SoapPass(Context context,String source) throws XmlPullParserException, IOException
	{
       //第一步，定义命名空间
       String serviceName = "http://bundur.com/";
       //第二步定义要调用的方法
       String methodName = "Encrypt4Ldmis2000";
       //第三步，设置Soap版本相关信息 
       SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
       //第四步，创建一个SoapObject对象，设置命名空间以及调用的方法名称
       SoapObject request=new SoapObject(serviceName, methodName);
       //第五步，设置SoapObject的属性
       request.addProperty("strSource", source);
       //第六步，需要支持.Net的写法
       envelope.bodyOut=request; 
       envelope.dotNet=true; 
       // Registering the Base64 marshaller lets byte arrays in the envelope be serialized.
       new MarshalBase64().register(envelope);
       //第七步，设置输出的SoapObject
       envelope.setOutputSoapObject(request);
       //第八步，创建HttpTransportSE时要注意，传入的参数是调用的WebService的接口地址
       HttpTransportSE ht=new HttpTransportSE("http://beta.hr-portal.example/common/DataProvider.asmx");
       //第九步，调用WebService,参数1为SOAPAction，参数2为envelope
       try {
           // The SOAPAction is the namespace plus the method name, matching the request built
           // above.
           ht.call(serviceName+methodName, envelope);
           //第十步获取返回soap对象
           SoapObject result=(SoapObject)envelope.getResponse();
       } catch (Exception e) {
      }
	}
	
	/**
	 * Returns "0:0:" on success and the server's errcode and message when the login is refused. It
	 * returns -1 with a prompt when the service prefix is blank, the key reply is malformed, or
	 * the login reply cannot be parsed.
	 */
	public static String UserLogon(Context _context,String u,String p){
		String result = "";
		String url_pre = pub_function.ServiceIP(_context);
		if (url_pre.trim().isEmpty()){
			result="-1:"+"企业代码不合法"+"\n请重新输入!";
			return result;
		}
		// The key reply is cut apart by splitting on commas and replacing strings, not by JSON
		// parsing.
		String mw = pub_function.posturl(url_pre+"m.aspx?f=en2000key&p="+Uri.encode(p));
		String[] parts = mw.split(",");
		if (parts.length < 2){
			return "-1:"+"服务器连接失败"+"\n请重新登录!";
		}
		// For example, {"errcode":0,"message":"abc"} splits into {"errcode":0 and
		// "message":"abc"}, giving code "0" and mw "abc". A message containing a comma is cut at
		// that comma.
		String code = parts[0].replace("{\"errcode\":","").replace("\"","");
		mw = parts[1].replace("\"message\":\"","").replace("\"}","").trim();
		if (code.equals("0")){
			String Time_Stamp = pub_function.Time_Stamp().trim();		
			// The same trimmed timestamp that enters the hash is also sent as t in the login URL.
			mw = pub_function.getMD5(mw+Time_Stamp);			
			String url = pub_function.ServiceIP(_context) + "m.aspx?s=" + mw  + "&u=" + Uri.encode(u) + "&l=zh-CN&t=" + Time_Stamp + "&m=app";
			String str=pub_function.posturl(url);// 发送数据
			try {
			    JSONTokener jsonParser = new JSONTokener(str);
			    JSONObject reply = (JSONObject) jsonParser.nextValue();
			    String errcode = reply.getString("errcode"); 
			    if (errcode.trim().equals("0")){
			        SharedPreferences settings = _context.getSharedPreferences("EHR", Context.MODE_PRIVATE);
		            String qydm1 = settings.getString("qydm", "");
		            String channelId = settings.getString("channelId", "");
			        String echoStr = reply.getString("message");
			        String _jsob = reply.getString("empinfo");
			        String _jsomenu = reply.getString("topmenu");
		            JSONTokener empinfo = new JSONTokener(_jsob);
		            JSONObject emp = (JSONObject) empinfo.nextValue();
		            String _deptid = emp.getString("topdeptid");
		            String _depName = emp.getString("topdept");

		            if (!qydm1.isEmpty() && !channelId.isEmpty()){
		            }
		            
			        // If the application context is not a C_Global, the ClassCastException is
			        // caught below, and because result is still empty the login reports a
			        // connection failure.
			        C_Global _app = (C_Global)_context.getApplicationContext();
			        _app.setjsob(_jsob);
			        _app.setjsomenu(_jsomenu);
			        _app.setdeptid(_deptid);
			        _app.setdeptName(_depName);
			        _app.setechoStr(echoStr);
			        // The values are also persisted in the EHR preferences, with the username
			        // stored as tuiusername. commit writes synchronously.
			        SharedPreferences sett = _context.getSharedPreferences("EHR", Context.MODE_PRIVATE);
		            sett.edit().putString("jsob", _jsob)
		                .putString("jsomenu", _jsomenu)
		            	.putString("tuiusername", u)
		                .putString("deptid", _deptid)
		                .putString("depName", _depName)
		                .putString("echoStr", echoStr)
		                .commit();
			        // result is set before the app-info request, so a failure while parsing that
			        // reply still leaves the login reported as successful.
			        result="0:"+"0:";
			        //登录成功
			        
		            //获取APP名称
		            url = pub_function.ServiceIP(_context) + "m.aspx?e=" + echoStr  + "&g=appInfo";
		            str=pub_function.posturl(url);// 发送数据
		            jsonParser = new JSONTokener(str);
		            reply = (JSONObject) jsonParser.nextValue();
		            errcode = reply.getString("errcode"); 
		            if (errcode.trim().equals("0")){
		            	//去掉方括号后解析第一个对象
		            	JSONTokener app_info = new JSONTokener(reply.getString("data").replace("[", "").replace("]", ""));
		            JSONObject appInfo = (JSONObject) app_info.nextValue();
		            // For example, a data value of [{"title":"EHR"}] becomes {"title":"EHR"}.
		            // Brackets inside string values are stripped as well.
		            _app.setAppInfo_Title(appInfo.getString("title"));
		            }
		            		            
			    }else{
			    	//登录不成功，获取提示信息
			    	String msg = reply.getString("message");
			    	// The server's errcode becomes the prefix, so errcode 2 with message "x"
			    	// yields "2:x".
			    	result=errcode+":"+msg;
			    }
			    } catch (JSONException | ClassCastException ex) {
			    	//返回内容不合法（登录成功后的appInfo除外）
			    	if (result.isEmpty()) result="-1:"+"服务器连接失败"+"\n请重新登录!";
			    }			
		}else{
			// mw here still holds the raw message text from the key reply.
			result="-1:"+mw+"\n请重新登录!";
		}

		return result;
	}
	
    @SuppressWarnings("unused")
	private static void PostChannelID(String company, String username, String channelid, Context context, String echoStr){

    }
    
	
}
