/*
 * Shows one department's employees, fetched from the server, as a checkable list and hands the
 * chosen ones back through the application object. onCreate reads the department name, ID and
 * range from the launching intent, and LoadPersonList posts them; a successful reply fills list
 * and installs a menu_function adapter. Each row tap toggles its check box, records the state in
 * the adapter's isSelected map by position, and adds or removes a map in person_list_sel. The post
 * button copies person_list_sel into C_Global as Person_ID/Person_Name maps and closes this screen
 * and the department list.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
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

public class personchk extends Activity {
	ListView ls;

	menu_function myadapter;
	/**
	 * Filled only from the server reply, in the order the server sent the entries; the adapter
	 * reads this same list object.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> data;
	/* 人员选择列表 */
	List<Map<String, Object>> person_list_sel = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personchk);

		ls = (ListView) findViewById(R.id.Person_List);

		Intent intent = getIntent();
		/* 存放部门名称 */
		String deptname = intent.getStringExtra("deptname");
		/* 存放部门ID */
		String deptid = intent.getStringExtra("deptid");
		String range = intent.getStringExtra("range");

		TextView sub_tv_head = (TextView) findViewById(R.id.sub_tv_head);
		sub_tv_head.setText(deptname);

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_leftTop);
		ImageButton btn_post = (ImageButton) findViewById(R.id.btn_post);

		/* 页面返回 */
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				personchk.this.finish();
			}
		});

		// LoadPersonList returns at once and the adapter is set later inside the HTTP callback, so
		// until the reply arrives ls has no rows and the item click handler cannot fire.
		LoadPersonList(deptid, range);

		/* 选择完成 传递参数 */
		btn_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				C_Global app = (C_Global) getApplicationContext();
				// Entries are in the order they were checked; a person who is checked, unchecked
				// and checked again ends up at the end.
				for (int i = 0; i < person_list_sel.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Person_ID", person_list_sel.get(i).get("Emp_ID"));
					map.put("Person_Name",
							person_list_sel.get(i).get("Emp_Name"));
					app.AddPersonInfo(map);
				}
				// Finishes the department list screen through its static instance field before
				// finishing this one; setClosePage(true) on the shared app object comes after both
				// finish calls.
				DeptList.instance.finish();
				personchk.this.finish();
				app.setClosePage(true);
			}
		});

		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tag is the ViewHolder created in getView, so this handler depends on every
				// row view coming from menu_function.
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.Emp_CHK.toggle();
				// The map is keyed by list position, so getView restores the same check state when
				// a recycled view is drawn for that position.
				myadapter.getIsSelected().put(position,
						holder.Emp_CHK.isChecked());

				if (holder.Emp_CHK.isChecked()) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Name and ID are read back from the row's text views, which hold the trimmed
					// values getView set rather than the raw strings in list.
					map.put("Emp_Name", holder.Emp_Name.getText().toString());
					map.put("Emp_ID", holder.Emp_ID.getText().toString());
					person_list_sel.add(map);
				} else {
					// Unchecking finds the entry by ID, so two employees with the same name are
					// told apart here.
					for (int i = 0; i < person_list_sel.size(); i++) {
						if (person_list_sel.get(i).get("Emp_ID")
								.equals(holder.Emp_ID.getText().toString())) {
							person_list_sel.remove(i);
							break;
						}
					}
				}
			}
		});
	}

	/* 加载数据 */
	private void LoadPersonList(String deptid, String range) {

		C_Global app = (C_Global) getApplicationContext();

		String _url = pub_function.ServiceIP(this) + "m.aspx?e="
				+ app.getechoStr() + "&g=Emplist";
		// Built by string concatenation; for example deptid "12" and range "1" give
		// {"deptid":"12","range":"1"}.
		String paramValue = "{\"deptid\":\""
				+ deptid
				+ "\",\"range\":\""
				+ range
				+ "\"}";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("jparam", paramValue); // 参数一
		client.post(_url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only HTTP 200 is handled; any other success status leaves the list empty with no
				// message.
				if (statusCode == 200) {

					String _string = new String(responseBody);
					try {
						// 返回值
						JSONTokener jsonParser = new JSONTokener(_string);
						JSONObject reply = (JSONObject) jsonParser
								.nextValue();
						/* 错误代码 */
						String errcode = reply.getString("errcode");
						// The code is trimmed before comparing, so " 0" also counts as success;
						// any other code leaves ls without an adapter and shows nothing.
						if (errcode.trim().equals("0")) {
							/* 返回的数据 */
							String jsdata = reply.getString("data");
							JSONArray jsonArray = new JSONArray(jsdata);
							for (int j = 0; j < jsonArray.length(); j++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// optString turns a missing id or n into an empty string instead
								// of throwing, so such rows still appear.
								JSONObject jsonObject = jsonArray.optJSONObject(j);
								map.put("Emp_ID", jsonObject.optString("id"));
								map.put("Emp_Name", jsonObject.optString("n"));
								list.add(map);
							}
							// data and list now refer to the same object, which is also what the
							// adapter stores as its own data.
							data = list;
							myadapter = new menu_function(personchk.this, data);
							ls.setAdapter(myadapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				pub_function.ShowMessage(personchk.this, "系统提示", "人员加载失败，请检查网络!");
			}
		});
	}

	public class menu_function extends BaseAdapter {
		private List<Map<String, Object>> data;
		private LayoutInflater mInflater = null;
		/**
		 * Maps row position to checked state, starting with one false entry per element.
		 */
		public HashMap<Integer, Boolean> isSelected;

		public menu_function(Context context, List<Map<String, Object>> list) {
			data = list;
			mInflater = LayoutInflater.from(context);
			init();
		}

		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			// Sized from the activity's list field rather than the constructor argument; the two
			// have the same size because the adapter is built with data = list.
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; nothing in this screen calls
			// getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are inflated once and reused, and the holder stored as the tag spares the
			// findViewById lookups on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.personinfo_item, null);
				holder.Emp_ID = (TextView) convertView
						.findViewById(R.id.Empt_ID);
				holder.Emp_Name = (TextView) convertView
						.findViewById(R.id.Empt_Name);
				holder.Emp_CHK = (CheckBox) convertView
						.findViewById(R.id.Empt_CB);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.Emp_ID.setText(data.get(position).get("Emp_ID").toString()
					.trim());
			holder.Emp_Name.setText(data.get(position).get("Emp_Name")
					.toString().trim());

			// 根据isSelected来设置checkbox的选中状况
			holder.Emp_CHK.setChecked(isSelected.get(position));
			return convertView;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

	}

	class ViewHolder {
		public TextView Emp_Name;
		public TextView Emp_ID;
		public CheckBox Emp_CHK;
	}

}
