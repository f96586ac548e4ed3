/*
 * Builds the keep-alive settings panel from a layout and wires each row to KeepAliveHelper. Which
 * rows are made visible is decided once, when the view is constructed, from the helper's
 * provider-based checks. A row whose check is false keeps the visibility the layout gives it and
 * gets no click listener. The close-save-mode row always gets its listener and opens the web
 * guide.
 */
package com.welsabex.support.permission;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welsabex.baseui.widget.ItemView;
import com.welsabex.support.HuaweiPermission;
import com.welsabex.support.R;
import com.welsabex.utils.UiUtils;

public class KeepAlivePermissionView extends FrameLayout {
    public KeepAlivePermissionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public KeepAlivePermissionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Inflating first is required, because the findViewById calls below look up rows inside the
     * inflated layout.
     */
    private void setupViews() {
        inflate(getContext(), R.layout.pw_view_keep_alive, this);

        // Read once here; later changes to system settings do not update the panel until it is
        // built again.
        boolean showSelfRun = KeepAliveHelper.isAutoStartAllowed();
        boolean showPowerSave = KeepAliveHelper.isBatteryWhitelisted();
        boolean showLockRecent = KeepAliveHelper.isLockRecentEnabled();

        ItemView itemSelfRun = findViewById(R.id.item_selfRun);
        if (showSelfRun) {
            itemSelfRun.setVisibility(VISIBLE);
            itemSelfRun.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping only shows a not-supported toast when no disabled component is
                    // active; otherwise nothing visible happens here.
                    boolean supported = KeepAliveHelper.isAutoStartSupported();
                    if (!supported) {
                        UiUtils.showShortToastFormat(R.string.pw_permission_quick_setup_not_support);
                    }
                }
            });
            // Huawei and Honor devices get their own title and description for this row.
            if (KeepAliveHelper.getPermissionProvider() instanceof HuaweiPermission) {
                itemSelfRun.setTitle(R.string.pw_permission_selfrun_huawei);
                itemSelfRun.setDes(R.string.pw_permission_selfrun_huawei_tips);
            }
        }
        ItemView itemPowerSave = findViewById(R.id.item_powerSave);
        if (showPowerSave) {
            itemPowerSave.setVisibility(VISIBLE);
            itemPowerSave.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns false below API 23 or on failure, which turns into the not-supported
                    // toast.
                    boolean supported = KeepAliveHelper.requestIgnoreBatteryOptimization();
                    if (!supported) {
                        UiUtils.showShortToastFormat(R.string.pw_permission_quick_setup_not_support);
                    }
                }
            });
            // Xiaomi/Redmi at API 30+ use the power-save wording, matching the long toast the
            // request shows there.
            if (KeepAliveHelper.isAndroid11XiaomiDevice()) {
                itemPowerSave.setTitle(R.string.pw_permission_powersave_mi);
                itemPowerSave.setDes(R.string.pw_permission_powersave_mi_des);
            }
        }
        ItemView itemLockRecent = findViewById(R.id.item_lock_recent);
        if (showLockRecent) {
            itemLockRecent.setVisibility(VISIBLE);
            itemLockRecent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locking is done by hand in the recent-apps screen: tell the user how.
                    UiUtils.showLongToastFormat(R.string.pw_permission_lock_recent_des);
                }
            });
        }

        // Always wired, regardless of the three checks above.
        ItemView itemCloseSaveModel = findViewById(R.id.item_close_save_model);
        itemCloseSaveModel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepAliveHelper.openKeepAliveGuide(getContext());
            }
        });
    }
}
