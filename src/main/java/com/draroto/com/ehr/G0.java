/*
 * Shows the activity_g0 layout and sets its G_title text view to a fixed label; it has no other
 * behavior.
 */
package com.draroto.com.ehr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class G0 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g0);
        TextView gtitle=(TextView)findViewById(R.id.G_title);
        gtitle.setText("测试");
    }

}
