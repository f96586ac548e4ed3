/*
 * Collects a feedback message and an optional contact from two text fields and sends them as one
 * analytics event through StatisticsManager, along with the app name, version code, SDK level and
 * device model. The screen then closes. onCreate must run before onClick, since onClick reads both
 * fields that onCreate binds.
 */
package com.welsabex.support.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welsabex.support.ClickGuard;
import com.welsabex.support.R;
import com.welsabex.support.ShareHelper;
import com.welsabex.support.StatisticsManager;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.DeviceUtils;
import com.welsabex.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends WPengBaseActivity {

  EditText contentEdit;
  EditText contactEdit;

  public static void start(Context context) {
    ActivityUtils.startActivitySafe(context, new Intent(context, FeedbackActivity.class));
  }

  public void onClick(View v) {
    String content = contentEdit.getText().toString();
    // Empty content stops here with a hint toast, and nothing is sent while the screen stays open.
    if (TextUtils.isEmpty(content)) {
      UiUtils.showShortToastRes(R.string.pw_feedback_hint);
      return;
    }
    // The throttle is checked only once content is non-empty. It is keyed by this class's simple
    // name, and ClickGuard receives a 60000 ms window and a count of 2.
    if (ClickGuard.isLimited(FeedbackActivity.class.getSimpleName(), 60 * 1000, 2)) {
      UiUtils.showShortToastRes(R.string.pw_count_limit);
      return;
    }

    Map<String, String> params = new HashMap<>();
    params.put("app", ShareHelper.getAppName());
    params.put("content", content);
    params.put("ver", String.valueOf(AppUtils.getAppVersionCode()));
    params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
    params.put("device", DeviceUtils.getDeviceModel());
    String contact = contactEdit.getText().toString();
    // An empty contact leaves the key out of the map rather than sending an empty value.
    if (!TextUtils.isEmpty(contact)) {
      params.put("contact", contact);
    }
    StatisticsManager.onEvent("def", "feedback", params);
    StatisticsManager.flush();

    finish();
    UiUtils.showShortToastRes(R.string.pw_feedback_ok);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pw_activity_feedback);
    contentEdit = (EditText) findViewById(R.id.et_content);
    contactEdit = (EditText) findViewById(R.id.et_contact);
  }

  @Override
  protected CharSequence getToolbarTitle() {
    return getString(R.string.pw_feedback);
  }
}
