/*
 * Plain list screen: onCreate inflates pw_activity_normal_list and binds listView, so subclasses
 * may use listView only after super.onCreate returns.
 */
package com.welsabex.support.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.welsabex.support.R;

/**
 * Subclass of WPengBaseActivity
 *
 * A list activity with a toolbar.
 */

public class WPengNormalListActivity extends WPengBaseActivity {

  protected ListView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pw_activity_normal_list);
    listView = (ListView) findViewById(R.id.list);
  }
}
