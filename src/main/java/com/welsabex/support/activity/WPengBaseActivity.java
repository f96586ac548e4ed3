package com.welsabex.support.activity;

import com.umeng.analytics.MobclickAgent;
import com.welsabex.baseui.BaseActivity;
import com.welsabex.support.BaseApplication;

/**
 * Page names use the runtime class's simple name, so each subclass reports separately. Calls are
 * made only when analytics is enabled, and their exceptions are swallowed so lifecycle callbacks
 * still complete.
 */
public class WPengBaseActivity extends BaseActivity {
  @Override
  protected void onPause() {
    super.onPause();
    if (BaseApplication.instance.isAnalyticsEnabled()) {
      try {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
      } catch (Exception e) {
        e.getMessage();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (BaseApplication.instance.isAnalyticsEnabled()) {
      try {
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
      } catch (Exception e) {
        e.getMessage();
      }
    }
  }
}
