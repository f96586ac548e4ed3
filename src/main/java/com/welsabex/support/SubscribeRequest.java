package com.welsabex.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;

import java.util.List;

/**
 * Follows an official account in WeChat: opens WeChat, searches the account name, opens the
 * account found and taps its follow button. An account already followed counts as success.
 */
public class SubscribeRequest extends AccessibilityWatcher {
    private static final String[] SEARCH = {"Search", "搜索"};
    private static final String[] FOLLOW = {"Follow", "关注公众号", "关注"};
    private static final String[] FOLLOWED = {"Message", "发消息", "进入公众号"};
    private final String search;
    private boolean typed;

    public SubscribeRequest(String search) {
        this.search = search;
    }

    @Override
    public void performAction(TaskCallback callback) {
        Intent intent = ActivityUtils.getLaunchIntent("com.tencent.mm");
        if (intent == null) {
            callback.onFailure();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getApplication().startActivity(intent);
        callback.onSuccess();
    }

    @Override
    protected void onWindow(AccessibilityNodeInfo root) {
        for (String s : FOLLOWED) {
            if (!root.findAccessibilityNodeInfosByText(s).isEmpty() && !root.findAccessibilityNodeInfosByText(search).isEmpty()) {
                succeed();
                return;
            }
        }
        for (String s : FOLLOW) {
            if (clickText(root, s)) {
                return;
            }
        }
        AccessibilityNodeInfo edit = findEditable(root);
        if (edit != null && !typed) {
            Bundle args = new Bundle();
            args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, search);
            typed = edit.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
            return;
        }
        if (typed && clickText(root, search)) {
            return;
        }
        for (String s : SEARCH) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(s);
            if (!nodes.isEmpty() && clickText(root, s)) {
                return;
            }
        }
    }

    private static AccessibilityNodeInfo findEditable(AccessibilityNodeInfo node) {
        if (node == null) {
            return null;
        }
        if (node.isEditable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findEditable(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
