/*
 * Static help screen: the layout holds all its content, and the base activity takes the toolbar
 * title from getToolbarTitle.
 */
package com.welsabex.support.licensing.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welsabex.support.R;
import com.welsabex.support.activity.WPengBaseActivity;

/** Shows how to follow the account by scanning its code from a saved picture in WeChat. */
public class WechatReadQrDemoActivity extends WPengBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_activity_wechat_read_qr_demo);
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return getString(R.string.pw_wechat_read_qr_demo);
    }
}
