/*
 * Looks up a purchase by the contact text the user types and reports the result in a dialog.
 * onClick checks the input, shows a loading indicator and calls ContactRecoveryApi.findContact.
 * Both callback paths hide the indicator, and a success passes the returned FindContactDto to
 * showResult, which picks the message. contactInput is bound only in onCreate, so onClick relies
 * on onCreate having run.
 */
package com.welsabex.support.licensing.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.support.R;
import com.welsabex.support.ContactRecoveryApi;
import com.welsabex.support.DataCallback;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.support.licensing.model.FindContactDto;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.DateUtils;
import com.welsabex.utils.DeviceUtils;

import java.util.Date;

public class FindContactActivity extends WPengBaseActivity {

    @Override protected Drawable getBackIcon() { return ContextCompat.getDrawable(this, R.drawable.baseui_icon_toolbar_back_dark); }
    @Override protected CharSequence getToolbarTitle() { return null; }
    @Override protected boolean isToolbarOverlay() { return true; }

    EditText contactInput;

    /**
     * The checks run in order: a missing record and a refunded one each end with a short alert, so
     * the detailed dialog appears only for an existing record that was not refunded.
     */
    private void showResult(FindContactDto data) {
        if (!data.exist) {
            showAlert(R.string.wpengpay_find_contact_notexist);
            return;
        }

        if (data.refund) {
            showAlert(R.string.wpengpay_find_contact_refund);
            return;
        }

        String msg;
        if (data.canLogin)  {
            msg = getString(R.string.wpengpay_find_contact_ret2, data.contact);
        }
        else {
            String appName;
            // When the record's package equals this app's package, the text names the recorded
            // device and the current model; otherwise it names the recorded app and this app's
            // display name, looked up by package.
            if (getPackageName().equals(data.appPkg))
                appName = getString(R.string.wpengpay_find_contact_cannotlogin2, data.device, DeviceUtils.getModel());
            else
                appName = getString(R.string.wpengpay_find_contact_cannotlogin1, data.appName, ActivityUtils.getAppNameByPackage(getPackageName()));

            // A missing time or type is shown as "-", so the format string always gets all four
            // arguments; payTime is read as epoch milliseconds.
            String payTime = (data.payTime == null) ? "-" : DateUtils.format(new Date(data.payTime));
            String payType = (data.payType == null) ? "-" : data.payType;

            String ret = getString(R.string.wpengpay_find_contact_ret, appName, payType, payTime, data.contact);
            // The resource text may hold HTML markup; converting it and taking toString keeps the
            // words and drops the styling.
            msg = Html.fromHtml(ret).toString();
        }

        // The dialog is not cancelable, so only the OK button closes it.
        new DialogBuilder(this)
                .setTitle(R.string.wpengpay_find_contact_ret_title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.pw_ok)
                .show();
    }


    public void onClick(View v) {
        // Trimming makes input of only spaces count as empty, so it is rejected with a hint before
        // any network call.
        String input = contactInput.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            showToast(R.string.wpengpay_find_contact_hint);
            return;
        }

        showLoading(R.string.pw_wait);
        ContactRecoveryApi.findContact(input, new DataCallback<FindContactDto>() {
            @Override
            public void onSuccess(FindContactDto data) {
                hideLoading();
                showResult(data);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoading();
                showToast(R.string.wpengpay_find_contact_fail);
            }
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_activity_find_contact);

        // Zero is a fully transparent color, so the overlaid toolbar lets the layout behind it
        // show through.
        getToolbar().setBackgroundColor(0);
        findViewById(R.id.toolbarLine).setVisibility(View.INVISIBLE);

        contactInput = findViewById(R.id.et_info);

    }

}
