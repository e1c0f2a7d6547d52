package com.elravia.yuezubus.activity;

import android.widget.TextView;

/**
 * Holds the text view of one city row for reuse.
 */
class CityViewHolder { 
    /**
     * Found once when the row is inflated, then read back from the row's tag.
     */
    TextView tv;
  
}
