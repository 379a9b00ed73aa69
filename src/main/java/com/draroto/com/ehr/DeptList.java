/*
 * Screen that lists one level of a department tree fetched from the server by parent id and lets
 * the user drill down. LoadDept posts the parent id, turns the returned array into Dept_ID,
 * Dept_Name, Dept_Count and Dept_OK maps, and binds them through menu_function. A tap opens
 * personchk for the first two rows and for leaf departments, or another DeptList for departments
 * that can be opened further. Nested levels finish themselves when they open a deeper level, and
 * any screen closes on resume once the app's close flag is set.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroto.com.common.pub_function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeptList extends Activity {
    String deptname;
    String deptid;
    ListView ls;
    List<Map<String, Object>> list= new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> data;
    C_Global app;
    /**
     * Points at the most recently created DeptList.
     */
    public static DeptList instance = null;
    /**
     * True only for the level launched with isfirst "0"; that level stays open beneath deeper
     * levels.
     */
    private boolean isfirst = false;
    class ViewHolder {
        public ImageView Dept_Icon;
        public TextView Dept_ID,Dept_Name,Dept_Count,Dept_OK;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {



        try {
            backpage();  //按任意键后关闭当前页面

        } catch (Exception e) {
        }
        // Returns true so every key press is consumed here and finishes the screen, not just Back.
        return true;
    }

    private void backpage() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_list);
        instance=this;
        app = (C_Global)getApplicationContext();
        ls=(ListView)findViewById(R.id.Dept_List);
        //跳转值
        Intent intent = this.getIntent();
        deptname=intent.getStringExtra("deptname");
        deptid=intent.getStringExtra("deptid");

        // The launching Intent must carry isfirst; a missing extra makes equals throw.
        if(intent.getStringExtra("isfirst").equals("0")){
            isfirst = true;
        }
        //自定义函数
        LoadDept(deptid);
        //标题
        TextView sub_tv_head=(TextView)findViewById(R.id.sub_tv_head);
        sub_tv_head.setText(deptname);
        //返回
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_leftTop);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backpage();
            }
        });
        ImageButton btn_post = (ImageButton) findViewById(R.id.btn_post);
        btn_post.setVisibility(View.INVISIBLE);
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //切换到Activity页面
                Intent intent;
                // The first two rows are handled by position alone, whatever their count or flag,
                // and open personchk with range "2" and "1".
                if (position == 0) {
                    intent = new Intent(DeptList.this, personchk.class);
                    intent.putExtra("deptid", data.get(position).get("Dept_ID").toString());
                    intent.putExtra("deptname", data.get(position).get("Dept_Name").toString());
                    intent.putExtra("range", "2");
                    startActivity(intent);
                } else {
                    if (position == 1) {
                        intent = new Intent(DeptList.this, personchk.class);
                        intent.putExtra("deptid", data.get(position).get("Dept_ID").toString());
                        intent.putExtra("deptname", data.get(position).get("Dept_Name").toString());
                        intent.putExtra("range", "1");
                        startActivity(intent);
                    } else {
                        // Rows with a count of "0" do nothing when tapped.
                        if (!data.get(position).get("Dept_Count").toString().equals("0")) {
                            //标识是否需要再跳转
                            if (data.get(position).get("Dept_OK").toString().equals("0")) {
                                intent = new Intent(DeptList.this, personchk.class);
                            }else{
                                intent = new Intent(DeptList.this, DeptList.class);
                            }
                            intent.putExtra("deptid", data.get(position).get("Dept_ID").toString());
                            intent.putExtra("deptname", data.get(position).get("Dept_Name").toString());
                            if (data.get(position).get("Dept_OK").toString().equals("0")){
                                //false ：跳转到人员页面
                                intent.putExtra("range", "2");
                            }else{
                                // Nested levels always get isfirst "1", so only the first level
                                // keeps itself open.
                                intent.putExtra("isfirst", "1");
                            }

                            startActivity(intent);
                            // A nested level that opens a deeper DeptList closes itself, so the
                            // back stack keeps only the first level and the current one.
                            if(!data.get(position).get("Dept_OK").toString().equals("0") && !isfirst){
                                finish();
                            }

                        }
                    }
                }
            }
        });
    }
    private void LoadDept(String id){
        //----------------------得到服务地址
        String IP_Address= pub_function.ServiceIP(DeptList.this);
        // The service address comes from pub_function, echoStr goes in as e, and g=Dept selects
        // the department query.
        String s_uri=IP_Address+"m.aspx?e="+app.getechoStr()+"&g=Dept";
        // The parent id is concatenated into the JSON as is, so it must contain no quotes or
        // backslashes.
        String jsonParameter_String="{\"parentid\":\""+id+"\"}";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("jparam",jsonParameter_String);
        client.post(s_uri, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode==200){
                    String body =new String(responseBody);
                    try {
                        JSONTokener jsonParser = new JSONTokener(body);
                        JSONObject reply=(JSONObject)jsonParser.nextValue();
                        String errcode=reply.getString("errcode");
                        if (errcode.trim().equals("0")){
                            String jsdata=reply.getString("data");
                            JSONArray jsonArray = new JSONArray(jsdata);
                            // Short keys map to display keys: id to Dept_ID, n to Dept_Name, c to
                            // Dept_Count and b to Dept_OK; optString yields an empty string for a
                            // missing key.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObject = jsonArray.optJSONObject(j);
                                map.put("Dept_ID", jsonObject.optString("id"));
                                map.put("Dept_Name", jsonObject.optString("n"));
                                map.put("Dept_Count", jsonObject.optString("c"));
                                map.put("Dept_OK", jsonObject.optString("b"));
                                list.add(map);
                            }
                            // data and list are the same object, so the click handler indexes
                            // exactly the rows the adapter shows.
                            data=list;
                            menu_function myadapter=new menu_function(DeptList.this,data);
                            ls.setAdapter(myadapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a transport failure shows this message; a bad errcode or malformed JSON
                // leaves the list empty.
                pub_function.ShowMessage(DeptList.this, "系统提示", "部门加载失败，请检查网络!");
            }
        });
    }

    @Override
    protected void onResume() {
        C_Global app = (C_Global)getApplicationContext();
        // Checked before super.onResume so a flagged screen finishes instead of staying visible.
        if (app.getClosePage()==true){
            finish();
        }
        super.onResume();
    }

    public class menu_function extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<Map<String, Object>> data;
        public menu_function(Context context,List<Map<String, Object>> data) {
            this.data=data;
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map; rows are read from data directly.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches the views only for a new row; recycled rows reuse their
            // ViewHolder from the tag.
            if(convertView==null){
                //给holder进行初始化，去实例化R.java文件中的布局
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.deptlist, null);
                holder.Dept_Icon = (ImageView) convertView.findViewById(R.id.Dept_Icon);
                holder.Dept_ID = (TextView) convertView.findViewById(R.id.Dept_ID);
                holder.Dept_Name = (TextView) convertView.findViewById(R.id.Dept_Name);
                holder.Dept_Count = (TextView) convertView.findViewById(R.id.Dept_Count);
                holder.Dept_OK = (TextView) convertView.findViewById(R.id.Dept_OK);
                convertView.setTag(holder);
            }


            else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Casts assume each value is a String, as LoadDept stores them.
            holder.Dept_ID.setText((String)data.get(position).get("Dept_ID"));
            holder.Dept_Name.setText((String)data.get(position).get("Dept_Name"));
            holder.Dept_Count.setText((String)data.get(position).get("Dept_Count"));
            holder.Dept_OK.setText((String)data.get(position).get("Dept_OK"));

            return convertView;
        }
    }
}
