/*
 * Replaces the activity's content view according to menuType, using mobile_master for 11 and
 * activity_a0 for any other value, and then writes menuID into that layout's tv_head.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.widget.TextView;

public class JumpView {
	public static void JumpToPage(String menuType,String menuID, Activity act)
	{
		// Integer.valueOf throws NumberFormatException when menuType is null or not numeric, so no
		// layout is set in that case.
		switch (Integer.valueOf(menuType)) {
		  case 11:act.setContentView(R.layout.mobile_master);
		          TextView tv_head = (TextView) act.findViewById(R.id.tv_head);
				  tv_head.setText(menuID);
		          break;
		  default:act.setContentView(R.layout.activity_a0);
		          TextView tv = (TextView) act.findViewById(R.id.tv_head);
		          tv.setText(menuID);
		          break;
		}
		
	}
}
