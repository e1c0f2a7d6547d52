/*
 * Holds one list row's layout and text view for reuse.
 */
package com.elravia.yuezubus.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {  //放置一些想从list中获得的item
	LinearLayout ll;
    TextView tv;
  
}
