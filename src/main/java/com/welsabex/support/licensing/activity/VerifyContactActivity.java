/*
 * Takes a contact and a verification code from the user and hands them to a caller's callback that
 * makes the requests. start registers the callback in CallbackRegistry and puts only its index in
 * the intent; onCreate looks the callback up by that index and finishes when none is found. The
 * callback is given this activity, and its setLoading and startCountdown both go through
 * updateSendCode to set the send button. The tick runnable is posted on the send button once a
 * second, and pending ticks are removed on every restart and on destroy.
 */
package com.welsabex.support.licensing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welsabex.support.R;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.CallbackRegistry;
import com.welsabex.utils.UiUtils;

/**
 * Recovers a purchase by its contact: sends a verification code to the contact, then submits the
 * code. The caller's callback does the requests; this screen checks the input, shows the loading
 * state and counts down until another code may be sent.
 */
public class VerifyContactActivity extends WPengBaseActivity {

    /**
     * Each method receives this activity, so the callback can drive setLoading and startCountdown
     * while its request runs.
     */
    public interface VerifyContactListenerCallback {
        void onVerify(String contact, String code, VerifyContactActivity activity);

        void onSendCode(String contact, VerifyContactActivity activity);
    }

    private VerifyContactListenerCallback callback;
    /**
     * Kept so that onDestroy can unregister the same entry that start registered.
     */
    private int callbackIndex;
    private EditText contactView, codeView;
    private TextView sendCodeView, submitView;
    /**
     * Seconds left before another code may be sent; zero or less means no countdown is running.
     */
    private int countdown;
    private boolean loading;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Counts down one second and redraws, and reposts only while time is left:
            // startCountdown(3) shows 3, then 2, then 1, and the third tick reaches 0, shows the
            // plain label and stops.
            countdown--;
            updateSendCode();
            if (countdown > 0) {
                sendCodeView.postDelayed(this, 1000);
            }
        }
    };

    public static void start(Context context, VerifyContactListenerCallback callback) {
        // Only the registry index goes into the intent, because a callback object cannot be
        // carried as an extra.
        ActivityUtils.startActivity(context, new Intent(context, VerifyContactActivity.class)
                .putExtra("callback_index", CallbackRegistry.register(callback)));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_activity_verify_contact);
        // Without the extra, -1 is looked up; a lookup that finds nothing leaves callback null,
        // and the check at the end of onCreate finishes the screen.
        callbackIndex = getIntent().getIntExtra("callback_index", -1);
        callback = (VerifyContactListenerCallback) CallbackRegistry.get(callbackIndex);
        contactView = findViewById(R.id.et_contact);
        codeView = findViewById(R.id.et_code);
        sendCodeView = findViewById(R.id.tv_send_code);
        submitView = findViewById(R.id.tv_submit);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a contact made only of spaces counts as empty and no request
                // is made.
                String contact = UiUtils.getTextString(contactView).trim();
                if (TextUtils.isEmpty(contact)) {
                    showToast(R.string.wpengpay_contact_empty);
                    return;
                }
                callback.onSendCode(contact, VerifyContactActivity.this);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contact = UiUtils.getTextString(contactView).trim();
                String code = UiUtils.getTextString(codeView).trim();
                // Contact is checked before code, so with both empty only the contact message is
                // shown.
                if (TextUtils.isEmpty(contact)) {
                    showToast(R.string.wpengpay_contact_empty);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.wpengpay_code_empty);
                    return;
                }
                callback.onVerify(contact, code, VerifyContactActivity.this);
            }
        });
        findViewById(R.id.tv_forget_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FindContactActivity.class);
            }
        });
        // A null callback ends the screen here, before any click listener can reach it.
        if (callback == null) {
            finish();
        }
    }

    /** While loading, the send-code button is disabled. */
    public void setLoading(boolean loading) {
        this.loading = loading;
        updateSendCode();
    }

    /** Waits the given seconds before another code may be sent. */
    public void startCountdown(int seconds) {
        // Cancels a pending tick first, so a new countdown does not run alongside an old one and
        // drop two seconds per second.
        sendCodeView.removeCallbacks(tick);
        countdown = seconds;
        updateSendCode();
        // Zero or a negative count posts nothing and leaves the button to the loading state alone.
        if (countdown > 0) {
            sendCodeView.postDelayed(tick, 1000);
        }
    }

    private void updateSendCode() {
        // Enabled only when no request is in flight and no countdown is running.
        sendCodeView.setEnabled(!loading && countdown <= 0);
        sendCodeView.setText(countdown > 0 ? getString(R.string.wpengpay_send_code_again, countdown)
                : getString(R.string.wpengpay_send_code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick so that it does not keep updating the button after destroy.
        sendCodeView.removeCallbacks(tick);
        // Only a real finish drops the callback; an instance recreated after a configuration
        // change reads the same index from its intent and still needs the entry.
        if (isFinishing()) {
            CallbackRegistry.unregister(callbackIndex);
        }
    }
}
