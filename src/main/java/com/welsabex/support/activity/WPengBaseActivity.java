/*
 * Base for the support screens. When BaseApplication reports analytics enabled, it sends page
 * start and end events to MobclickAgent in onResume and onPause. It also tracks whether the screen
 * is stopped and offers alternate names for BaseActivity's dialog, toolbar and navigation helpers.
 */
package com.welsabex.support.activity;

import android.support.v7.widget.Toolbar;

import com.umeng.analytics.MobclickAgent;
import com.welsabex.baseui.BaseActivity;
import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.support.BaseApplication;
import com.welsabex.support.R;

public class WPengBaseActivity extends BaseActivity {
  @Override
  protected void onPause() {
    super.onPause();
    // The page name is the runtime subclass's simple name, the same one onResume uses, so start
    // and end events pair up. Any exception from the analytics calls is caught, so the lifecycle
    // callback still completes.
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
  /**
   * False from onStart until onStop, and also false before the first onStart.
   */
  private boolean stopped;

  @Override
  protected void onStart() {
    super.onStart();
    stopped = false;
  }

  @Override
  protected void onStop() {
    super.onStop();
    stopped = true;
  }

  // The support screens' names for BaseActivity's members.
  public boolean isStopped() {
    return stopped;
  }

  public boolean isInvalid() {
    return isActivityDestroyed();
  }

  public void openPage(Class<?> cls) {
    openActivity(cls);
  }

  public void showProgress(int messageId) {
    showProgressDialog(messageId);
  }

  public void showLoading(int messageId) {
    showProgressDialog(messageId);
  }

  public void hideProgress() {
    dismissProgressDialog();
  }

  public void hideLoading() {
    dismissProgressDialog();
  }

  public void hideProgressDialog() {
    dismissProgressDialog();
  }

  public void setMenu(int menuRes, Toolbar.OnMenuItemClickListener listener) {
    setToolbarMenu(menuRes, listener);
  }

  public void updateTitle(String title) {
    setToolbarTitle(title);
  }

  /** A message the user must acknowledge. */
  public void showAlert(int messageId) {
    // Skipped once the activity is destroyed; otherwise the message shows with a single pw_ok
    // button.
    if (!isActivityDestroyed()) {
      new DialogBuilder(this).setMessage(messageId).setPositiveButton(R.string.pw_ok).show();
    }
  }

  /**
   * Both error methods show a plain toast, not a dialog.
   */
  public void showError(String message) {
    showToast(message);
  }

  public void showErrorMessage(String message) {
    showToast(message);
  }
}
