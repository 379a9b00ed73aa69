/*
 * Adapts a list of string-valued maps into menu rows for a list view. It inflates the row layout
 * only for new rows and reuses recycled rows through the ViewHolder stored in the view's tag. Each
 * row shows its menu_title and menu_id entries, and shows a marker image only when menu_mh parses
 * to a number above 9. Positions double as the item and the item id.
 */
package com.draroto.com.ability;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroto.com.ehr.R;

import java.util.List;
import java.util.Map;

public class menu_function extends BaseAdapter{
	private LayoutInflater mInflater=null;
    private List<Map<String,Object>> data=null;
    public menu_function(Context context,List<Map<String,Object>> data){
        mInflater= LayoutInflater.from(context);
        this.data=data;
    }
    @SuppressLint("CutPasteId")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder=null; 
        // A recycled row already carries its holder in the tag, so the view lookups run only for
        // newly inflated rows.
        if(convertView==null){  
            holder=new ViewHolder();   
            convertView = mInflater.inflate(R.layout.sub_menu_list, null);
            holder.menu_title = (TextView)convertView.findViewById(R.id.menu_title);
            holder.menu_id = (TextView)convertView.findViewById(R.id.menu_id);
            holder.menu_mh = (ImageView)convertView.findViewById(R.id.menu_ts);
            holder.menu_icon = (ImageView)convertView.findViewById(R.id.menu_icon);
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
   
        holder.menu_title.setText((String)data.get(position).get("menu_title"));
        holder.menu_id.setText((String)data.get(position).get("menu_id"));
        // menu_mh must be null or an integer string: "12" shows the marker, "9" hides it, and a
        // non-numeric value throws NumberFormatException.
        String i_mh = (String)data.get(position).get("menu_mh");                
        if (i_mh==null){
        	holder.menu_mh.setVisibility(ImageView.INVISIBLE);
        }
        else if (Integer.valueOf(i_mh)>9) {
        	holder.menu_mh.setVisibility(ImageView.VISIBLE);
        }else {
        	holder.menu_mh.setVisibility(ImageView.INVISIBLE);
        }

		convertView.setBackgroundColor(Color.TRANSPARENT);
        
        return convertView;
    }

    @Override
    public int getCount() {
    	return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
