/*
 * Collects a licence contact and passes it to a callback that cannot travel inside an Intent. The
 * caller's callback is stored in CallbackRegistry, and only its int index rides along as an extra.
 * onCreate looks the callback up again and fills in the tips and the optional prices. submit
 * validates the contact before handing it over. The screen stays open until the callback finishes
 * it, and the registry slot is released only when the screen really finishes.
 */
package com.welsabex.support.licensing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welsabex.support.AppContext;
import com.welsabex.support.R;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.CallbackRegistry;
import com.welsabex.utils.PhoneUtils;
import com.welsabex.utils.UiUtils;

/**
 * Asks for the contact (a phone number or an email address, entered twice) that a licence is
 * tied to, optionally with the choice between the single-device and the change-device price.
 * A valid contact goes to the caller's callback, which closes the screen when it is done.
 */
public class InputContactActivity extends WPengBaseActivity {

    /** The contact was submitted; changeDevice is whether the change-device option is chosen. */
    public interface ContactInputCallback {
        void onInput(String contact, boolean changeDevice, InputContactActivity activity);
    }

    /** The contact was submitted with its price option (for a purchase). */
    public interface ContactCallback extends ContactInputCallback {
    }

    /**
     * Held as Object and cast in submit; createIntent only ever registers a ContactInputCallback,
     * so that cast holds for callbacks registered here.
     */
    private Object callback;
    /**
     * Is -1 when the extra is missing; kept so onDestroy can release the registry slot.
     */
    private int callbackIndex;
    private EditText contactView, contactView2;
    private RadioButton changeDeviceView;

    public static void showInputContact(Context context, String tips, ContactInputCallback callback) {
        // Opens without a price choice: show_price is false and both prices are 0.
        ActivityUtils.startActivity(context, createIntent(context, tips, false, 0, 0, callback));
    }

    public static void start(Activity activity, String tips, boolean showPrice, int sellPrice, int sellPriceCd,
                             ContactCallback callback) {
        activity.startActivity(createIntent(activity, tips, showPrice, sellPrice, sellPriceCd, callback));
    }

    private static Intent createIntent(Context context, String tips, boolean showPrice, int sellPrice,
                                       int sellPriceCd, ContactInputCallback callback) {
        return new Intent(context, InputContactActivity.class)
                .putExtra("tips", tips)
                .putExtra("show_price", showPrice)
                .putExtra("sell_price", sellPrice)
                .putExtra("sell_price_cd", sellPriceCd)
                .putExtra("callback_index", CallbackRegistry.register(callback));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_activity_input_contact);
        Intent intent = getIntent();
        callbackIndex = intent.getIntExtra("callback_index", -1);
        callback = CallbackRegistry.get(callbackIndex);
        ((TextView) findViewById(R.id.tv_tips)).setText(intent.getStringExtra("tips"));
        contactView = findViewById(R.id.et_contact);
        contactView2 = findViewById(R.id.et_contact2);
        changeDeviceView = findViewById(R.id.radio_change_device);
        View priceLayout = findViewById(R.id.layout_pay);
        if (intent.getBooleanExtra("show_price", false)) {
            ((TextView) findViewById(R.id.tv_price_single_device)).setText(getString(R.string.wpengpay_format_price,
                    String.valueOf(AppContext.centsToYuan(intent.getIntExtra("sell_price", 0)))));
            ((TextView) findViewById(R.id.tv_price_change_device)).setText(getString(R.string.wpengpay_format_price,
                    String.valueOf(AppContext.centsToYuan(intent.getIntExtra("sell_price_cd", 0)))));
        } else {
            priceLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.tv_submit_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        if (callback == null) {
            // The caller's process is gone, so there is no one to hand the contact to.
            finish();
        }
    }

    private void submit() {
        // Both fields are trimmed, so surrounding spaces neither fail the checks nor cause a
        // mismatch.
        String contact = UiUtils.getTextString(contactView).trim();
        if (TextUtils.isEmpty(contact)) {
            showToast(R.string.wpengpay_contact_empty);
            return;
        }
        // A contact passes if either check accepts it, as a phone number or as an email address.
        if (!PhoneUtils.isPhoneNumber(contact) && !UiUtils.isEmail(contact)) {
            showToast(R.string.wpengpay_contact_invalid);
            return;
        }
        // The second field is compared only after the first is known to be valid, so an invalid
        // contact reports invalid rather than mismatch.
        if (!contact.equals(UiUtils.getTextString(contactView2).trim())) {
            showToast(R.string.wpengpay_contact_mismatch);
            return;
        }
        ((ContactInputCallback) callback).onInput(contact, changeDeviceView.isChecked(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when finishing; a destroy caused by a configuration change keeps the
        // slot, so the recreated screen finds the same callback by the same index.
        if (isFinishing()) {
            CallbackRegistry.unregister(callbackIndex);
        }
    }
}
