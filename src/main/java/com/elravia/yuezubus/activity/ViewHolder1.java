package com.elravia.yuezubus.activity;

import android.widget.TextView;

/**
 * Holds the text view of one list item for reuse.
 */
class ViewHolder1 { 
    TextView tv;
  
}
