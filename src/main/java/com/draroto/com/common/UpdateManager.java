/*
 * Checks a fixed update endpoint for a newer app version and, if the user agrees, downloads the
 * APK and hands it to the system installer. checkUpdate or CheckVersion posts the request, and its
 * async callback compares versions, applies the qycode filter and the declined-version memory kept
 * in the EHR preferences, then calls showNoticeDialog. Accepting opens the progress dialog, which
 * starts downloadApkThread. That thread streams the file to external storage and posts DOWNLOAD
 * and DOWNLOAD_FINISH messages to mHandler, which moves the progress bar and finally calls
 * installApk. installApk launches the installer only when the file's package name and signature
 * set match the running app.
 */
package com.draroto.com.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroto.com.ehr.C_Global;
import com.draroto.com.ehr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateManager{

    /**
     * Message codes sent from the download thread to mHandler: DOWNLOAD refreshes the bar and
     * DOWNLOAD_FINISH triggers installation.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;

    /**
     * Static, so every instance shares it; the version-check callback sets it and the download
     * thread reads it, so a download must follow a successful check.
     */
    private static String DownLink;

    private static String TipText;

    /**
     * Set by the download thread and read again by installApk, so both build the same directory
     * path.
     */
    private static String mSavePath;

    /**
     * Percentage written by the download thread and read by mHandler when it handles a DOWNLOAD
     * message.
     */
    private int progress;

    /**
     * Set by the cancel button and checked after each written chunk, so cancelling stops the loop
     * without posting DOWNLOAD_FINISH.
     */
    private boolean cancelUpdate = false;

    /**
     * Raw server version string, such as "2.1", kept so the decline button can store exactly what
     * was offered.
     */
    private String serverCode = "";

    private Context mContext;

    private ProgressBar mProgress;

    private Dialog mDownloadDialog;
    HashMap<String, String> mHashMap;
    public UpdateManager(Context context) {
        this.mContext = context;
    }



    public void checkUpdate() {
        CheckVersion();
    }

    /**
     * 判断当前版本是否需要升
     */
    public String CheckVersion(){
        // The request is asynchronous, so this method returns before any reply arrives and always
        // returns an empty string; the real outcome is the dialog shown from the callback.
        String ReturnStr="";
        //-----------------定义全局变量---------------begin
        C_Global appGlobal = (C_Global)mContext.getApplicationContext();
        //-----------------定义全局变量---------------end

        //-----------------读取版本号------------------begin
        String s_uri = "http://api.hr-update.example/app.aspx?app=android";
        RequestParams requestParams=new RequestParams();
        String parameterStr="{\"isIOS\":\"0\"}";
        // The server reads the JSON from the jparam form field; isIOS "0" marks this as the
        // Android client.
        requestParams.put("jparam", parameterStr);
        AsyncHttpClient client = new AsyncHttpClient();
        //-----------------读取版本号--------------------end
        client.post(s_uri, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                String body =new String(responseBody);
                // Any status other than 200 that still reaches onSuccess is ignored without a
                // dialog.
                if(statusCode==200){
                    try{
                        String packName = mContext.getPackageName();
                        String Local_VercodeStr= String.valueOf(getVersionCode(mContext));
                        String Local_Vercode=Local_VercodeStr.replace(".","");
                        Double Local_CodeVersion = Double.valueOf(Local_Vercode);
                        String Local_VernameStr = mContext.getPackageManager().getPackageInfo(packName, 0).versionName;
                        String Local_Vername=Local_VernameStr.replace(".","");
                        // Dots are removed before parsing, so versionName "1.9" becomes 19 and
                        // "1.2.3" becomes 123.
                        Double Local_Version =Double.valueOf(Local_Vername);

                        JSONTokener jsonParser = new JSONTokener(body);
                        JSONObject reply=(JSONObject)jsonParser.nextValue();
                        // Only errcode "0" is handled; any other code ends the check silently.
                        if (reply.getString("errcode").trim().equals("0")){
                            String ver_data_Str=reply.getString("data");
                            // data arrives as an array string, and stripping the brackets lets it
                            // parse as one object; with several objects, nextValue reads only the
                            // first.
                            String ver_data_Str_new=ver_data_Str.replace("[", "");
                            ver_data_Str_new=ver_data_Str_new.replace("]", "");

                            JSONTokener ver_info = new JSONTokener(ver_data_Str_new);
                            JSONObject ver =(JSONObject)ver_info.nextValue();
                            String Server_VercodeStr=ver.getString("version");
                            serverCode=Server_VercodeStr;
                            String Server_Vercode=Server_VercodeStr.replace(".","");
                            Double Server_Version = Double.valueOf(Server_Vercode);
                            TipText=ver.getString("content");
                            DownLink=ver.getString("link");
                            String  qycode=ver.getString("qycode");
                            // The EHR preferences supply qydm, the local code matched against
                            // qycode, and version, the server version the user last declined.
                            SharedPreferences settings =mContext.getSharedPreferences("EHR", Context.MODE_PRIVATE);
                            String localqydm=settings.getString("qydm","");
                            String localversion=settings.getString("version", "");
                            // A non-empty qycode without "*" limits the prompt to matching
                            // clients; an empty qycode or one containing "*" applies to every
                            // client.
                            if (qycode!=null&&!"".equals(qycode)&&qycode.indexOf("*")<=-1){
                                // Substring match, so qycode "A01,A02" matches a stored qydm of
                                // "A02", and an empty stored qydm matches any qycode.
                                if (qycode.indexOf(localqydm)>-1){
                                    // Skips a version the user already declined; a later server
                                    // version differs from the stored one and prompts again.
                                    if (!localversion.equals(serverCode)){
                                        // Example: local "1.9" gives 19 and server "2.0" gives 20,
                                        // so 20 > 19 shows the dialog; equal values do not.
                                        if (Server_Version > Local_Version) {
                                            showNoticeDialog();
                                        }
                                    }
                                }
                            }else{
                                if (!localversion.equals(serverCode)){
                                    if (Server_Version > Local_Version) {
                                        showNoticeDialog();
                                    }
                                }

                            }
                        }
                    }
                    catch(Exception e) {
                        // Any parse, lookup or cast failure is only logged, and no dialog appears.
                        Log.v("ffff","ffff111111111="+e.toString());
                    }
                }
            }
            // Network failures are ignored, so no message reaches the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

        return ReturnStr;
    }

    /**
     * 获取当前客户端版本号
     */
    private int getVersionCode(Context context) {
        // Returns 0 if the package lookup fails.
        int versionCode =0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }



    /**
     * 显示软件更新对话框
     */
    public void showNoticeDialog() {
        // 构建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件更新");
        // TipText is the content text from the most recent successful check.
        builder.setMessage(TipText);
        // 更新
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the notice before opening the download dialog, which immediately
                // starts the download.
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }
        });
        // 稍后更新
        builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the offered version under "version" so CheckVersion suppresses the prompt
                // for that same version next time.
                SharedPreferences settings =mContext.getSharedPreferences("EHR", Context.MODE_PRIVATE);settings.edit().putString("version", serverCode).commit();
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        // 构建软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        // 给下载对话框增加进度条
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // mProgress is assigned here, before downloadApk starts the thread, so mHandler has a bar
        // to update when the first DOWNLOAD message arrives.
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar)v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only sets the flag; the thread stops after its current chunk and then dismisses
                // the dialog itself.
                dialog.dismiss();
                // 设置取消状态
                cancelUpdate = true;
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 下载文件
        downloadApk();
    }

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that created this
     * UpdateManager; the download thread posts here instead of touching views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reads the shared progress field at handling time, so it shows the latest value
                // rather than the value when the message was sent.
                case DOWNLOAD:
                    // 设置进度条
                    mProgress.setProgress(progress);
                    break;
                // Sent once, at end of stream; a cancelled or failed download never reaches
                // installation.
                case DOWNLOAD_FINISH:
                    // 安装文件
                    installApk();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        // 启动新线程下载软件
        new downloadApkThread().start();
    }

    /**
     * 下载文件线程
     *
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // Files go to a download folder at the root of external storage; when storage
                    // is not mounted, nothing is downloaded and the dialog is only dismissed.
                    mSavePath = sdpath + "download";
                    // Uses the link from the last version check.
                    URL url = new URL(DownLink);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    // mkdir creates only this last folder, which is enough because the storage
                    // root already exists.
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // Uses a fixed file name, so each download overwrites the previous file and
                    // installApk knows where to look.
                    File apkFile = new File(mSavePath, "tttt.apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    // The loop ends either when read returns no data, which queues
                    // DOWNLOAD_FINISH, or after a chunk once cancelUpdate is set.
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        int numread = is.read(buf);
                        // read returns -1 at end of stream, which max clamps to 0; progress is
                        // then count / length * 100, so 512000 of 1024000 bytes gives 50.
                        count += Math.max(numread, 0);
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // The end-of-stream check comes after the progress message, so the bar
                        // gets a final update before installation is queued.
                        if (numread <= 0) {
                            // 下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                // Errors end the download without a message, and the dismissal below still runs.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    };

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Rebuilds the path the download thread wrote, and stops if no file exists there.
        File apkfile = new File(mSavePath, "tttt.apk");
        if (!apkfile.exists()) {
            return;
        }
        // Declines to install an APK whose package or signatures differ from the running app.
        if (!isSignedAsInstalledApp(apkfile)) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the file through a file URI with the package-archive MIME type, which routes it to
        // the system package installer.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * 校验APK的包名与签名是否与当前已安装应用一致
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        // Both PackageInfo lookups ask for GET_SIGNATURES so the signatures arrays are filled.
        PackageManager pm = mContext.getPackageManager();
        String packName = mContext.getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Fails when the file cannot be parsed as a package, carries no signatures, or declares a
        // different package name.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !packName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            // Reads the signatures of the copy currently installed under the same package name.
            PackageInfo installedInfo = pm.getPackageInfo(packName, PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Set equality ignores order and duplicates, so the two must share exactly the same
            // distinct signatures.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
