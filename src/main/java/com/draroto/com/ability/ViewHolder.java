/*
 * Holds a menu row's four views, cached on the row through setTag.
 */
package com.draroto.com.ability;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {  
    public TextView menu_title;  
    public TextView menu_id;
    public ImageView menu_mh;
    public ImageView menu_icon; 
}
