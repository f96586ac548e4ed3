/*
 * Base activity that wraps each subclass's content in a shared root layout holding a toolbar, a
 * divider line and either a scrolling or a plain content container. onCreate inflates that root,
 * picks the container from isScrollLayout(), and then calls refreshToolbar, which builds the
 * toolbar from overridable hooks: back icon, logo, title, menu, overflow icon, custom view and
 * overlay. setContentView puts the child into the container before installing the root, so it must
 * run after super.onCreate. Registered Listener objects get onResume, onActivityResult and
 * onDestroy forwarded to them, and a static weak reference tracks the most recently started
 * instance. Toast, progress dialog and liveness helpers complete the class.
 */
package com.welsabex.baseui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.welsabex.baseui.widget.ListenTouchLayout;
import com.welsabex.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Set in onStart and cleared in onDestroy only while it still points at the instance being
     * destroyed, so an older activity finishing does not wipe a newer one's entry; being weak, it
     * does not by itself keep an activity reachable.
     */
    private static WeakReference<BaseActivity> currentActivity;

    /**
     * Created lazily on the UI thread by showProgressDialog and reused afterwards; stays null
     * until the first call.
     */
    @Nullable
    protected ProgressDialog progressDialog;

    /**
     * Copy-on-write iteration lets a listener add or remove callbacks during a dispatch loop
     * without a ConcurrentModificationException, and registering the same listener twice keeps one
     * entry.
     */
    private Set<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Either the ScrollView or the RelativeLayout from the root layout, fixed in onCreate;
     * updateContentMargin casts its layout params to FrameLayout.LayoutParams.
     */
    private ViewGroup contentContainer;
    private Toolbar toolbar;
    private View toolbarLine;
    private ListenTouchLayout rootLayout;
    /**
     * Own flag so that isActivityDestroyed also works on API levels that lack isDestroyed().
     */
    private boolean destroyed = false;
    /**
     * Read by onCreateOptionsMenu; 0 means no menu is inflated.
     */
    private int menuResId;
    /**
     * Cached result of getCustomView(); once it is non-null, later refreshes reuse it without
     * asking the hook again.
     */
    private View customView;
    /**
     * The view currently attached to the toolbar, tracked so it can be removed before a
     * replacement is added.
     */
    private View customToolbarView;
    private boolean scrollContent;

    /**
     * Makes the framework treat the device as having no permanent menu key.
     */
    private void disableMenuKey() {
        // Sets the field on the shared ViewConfiguration so hasPermanentMenuKey() reports false;
        // any reflection failure, such as the field not existing, is ignored and the default
        // stays.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField;
            menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the previous custom view first, so at most one is attached. A non-null view clears
     * the navigation icon, logo, title and menu so it alone fills the toolbar; null only detaches
     * and leaves restoring the standard items to refreshToolbar.
     */
    private void applyToolbarView(View view) {
        if (customToolbarView != null) {
            toolbar.removeView(customToolbarView);
        }
        customToolbarView = view;
        if (view != null) {
            setNavigationIcon(null);
            setToolbarLogo(null);
            setToolbarTitle("");
            // Passing 0 also clears the menu click listener inside setToolbarMenu.
            setToolbarMenu(0, null);
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            toolbar.addView(view, layoutParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each listener runs in its own try, so one that throws does not stop the rest from being
        // notified.
        for (Listener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The autofill API exists only from Android O, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 关闭自动填充功能
            try {
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        disableMenuKey();
        // Inflated without a parent; it becomes the window content only when setContentView runs.
        rootLayout = (ListenTouchLayout) View.inflate(this, R.layout.baseui_activity_base, null);
        toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
        toolbarLine = rootLayout.findViewById(R.id.toolbarLine);
        // Read once here; setContentView later chooses layout params on the assumption that this
        // still matches the container's type.
        scrollContent = isScrollLayout();
        if (scrollContent) {
            contentContainer = (ScrollView) rootLayout.findViewById(R.id.base_scroll_content);
        } else {
            contentContainer = (RelativeLayout) rootLayout.findViewById(R.id.base_content);
        }
        contentContainer.setVisibility(View.VISIBLE);

        // Installed before refreshToolbar so that setTitle in setToolbarTitle and
        // invalidateOptionsMenu in setToolbarMenu act on this toolbar.
        setSupportActionBar(toolbar);
        refreshToolbar();
        destroyed = false;
    }

    /**
     * Inflates the menu stored by setToolbarMenu. On Lollipop and later it returns at once; on
     * older versions it walks two levels of toolbar children and stretches every
     * ActionMenuItemView to full height.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuResId != 0) {
            getMenuInflater().inflate(menuResId, menu);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        final int count = toolbar.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = toolbar.getChildAt(i);
            if (child instanceof ViewGroup) {
                final ViewGroup innerChild = (ViewGroup) child;
                for (int j = 0; j < innerChild.getChildCount(); j++) {
                    final View grandInnerChild = innerChild.getChildAt(j);
                    if (grandInnerChild instanceof ActionMenuItemView) {
                        final ViewGroup.LayoutParams layoutParams = grandInnerChild.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            grandInnerChild.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super so isActivityDestroyed reports true for the rest of teardown and in any
        // callbacks that arrive later.
        destroyed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (currentActivity != null) {
            BaseActivity a = currentActivity.get();
            if (a == this) {
                currentActivity = null;
            }
        }
        for (Listener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onDestroy();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
        // Cleared after notifying, so no listener stays registered past this instance's life.
        listeners.clear();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the first menu-key press when an overflow menu can be shown, so the action
        // happens once, in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && toolbar != null && toolbar.canShowOverflowMenu()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && toolbar != null && toolbar.canShowOverflowMenu()) {
            // Toggles the overflow on release; pressing the menu key twice opens it and then
            // closes it.
            if (toolbar.isOverflowMenuShowing()) {
                toolbar.hideOverflowMenu();
            } else {
                toolbar.showOverflowMenu();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            // Matches by simple name so any MenuBuilder class qualifies, then calls its non-public
            // setOptionalIconsVisible(true) so item icons appear in the overflow list; failures
            // are ignored.
            if ("MenuBuilder".equals(menu.getClass().getSimpleName())) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Listener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onResume();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start overwrites the reference, so it always names the last started instance.
        currentActivity = new WeakReference<>(this);
    }

    public void setContentView(@LayoutRes int contentId) {
        // Inflated with a null parent, so the resource's root layout_ attributes are dropped;
        // setContentView(View) then supplies its own params.
        setContentView(LayoutInflater.from(this).inflate(contentId, null));
    }

    public void setToolBarCustomView(View view) {
        // With a null view, refreshToolbar then rebuilds the toolbar from the hooks.
        applyToolbarView(view);
        if (view == null) {
            refreshToolbar();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showToast(CharSequence message) {
        UiUtils.showShortToast(message);
    }

    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * @return true if this activity's destroy method has been called
     */
    public boolean isActivityDestroyed() {
        // Combines the own flag with the platform isDestroyed() on API 17 and later; if either
        // throws, it falls back to the flag.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return destroyed || super.isDestroyed();
            } else {
                return destroyed;
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return destroyed;
    }

    public void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        toolbarLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pushes the content below the toolbar by the toolbar's layout height. For example, with a
     * height of 168 px and no overlay the top margin becomes 168; with overlay or a GONE toolbar
     * it is 0.
     */
    public void updateContentMargin(boolean toolbarOverlay) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        if (toolbarOverlay || toolbar.getVisibility() == View.GONE) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = toolbar.getLayoutParams().height;
        }
        contentContainer.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the toolbar from the hooks. A custom view takes precedence over the standard icon,
     * logo, title and menu, and hasToolbar() returning false hides both the toolbar and its
     * divider line.
     */
    public void refreshToolbar() {
        if (hasToolbar()) {
            if (customView == null) {
                customView = getCustomView();
            }
            if (customView == null) {
                applyToolbarView(null);
                setNavigationIcon(getBackIcon());
                setToolbarLogo(getLogo());
                setToolbarTitle(getToolbarTitle());
                setToolbarMenu(getMenuResId(), this);
                // The overflow icon is replaced only when the hook supplies one; otherwise the
                // toolbar keeps its default.
                if (getOverflowIcon() != null) {
                    setOverflowIcon(getOverflowIcon());
                }
            } else {
                applyToolbarView(customView);
            }
            setToolbarVisible(true);
        } else {
            applyToolbarView(null);
            setToolbarVisible(false);
        }
        // Computed last because the margin depends on the visibility set just above.
        updateContentMargin(isToolbarOverlay());
    }

    public void setToolbarMenuListener(Toolbar.OnMenuItemClickListener listener) {
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(listener);
        }
    }

    public void showLongToast(CharSequence message) {
        UiUtils.showLongToast(message);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Nullable
    protected Drawable getLogo() {
        return null;
    }

    protected boolean hasToolbar() {
        return true;
    }

    @Nullable
    protected CharSequence getToolbarTitle() {
        return getTitle();
    }

    public void showProgressDialog(int messageId) {
        showProgressDialog(getString(messageId));
    }

    public void addLifecycleCallback(Listener listener) {
        listeners.add(listener);
    }

    public void hideContent() {
        contentContainer.setVisibility(View.INVISIBLE);
    }

    @MenuRes
    protected int getMenuResId() {
        return 0;
    }

    /**
     * Stores the resource for onCreateOptionsMenu, and invalidateOptionsMenu makes the menu be
     * created again; a zero resource also drops the click listener.
     */
    public void setToolbarMenu(@MenuRes int menuRes, Toolbar.OnMenuItemClickListener listener) {
        menuResId = menuRes;
        if (menuRes == 0) {
            setToolbarMenuListener(null);
        } else {
            setToolbarMenuListener(listener);
        }
        invalidateOptionsMenu();
    }

    public void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Nullable
    protected Drawable getBackIcon() {
        return ContextCompat.getDrawable(this, R.drawable.baseui_icon_toolbar_back);
    }

    public void setNavigationIcon(@Nullable Drawable icon) {
        toolbar.setNavigationIcon(icon);
        if (icon != null) {
            toolbar.setNavigationContentDescription(R.string.baseui_back_page);
        }
        // Attached even when the icon is null, and it routes every navigation click to
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
    }

    @Nullable
    protected Drawable getOverflowIcon() {
        return null;
    }

    public void showToast(int msg) {
        showToast(getString(msg));
    }

    protected boolean isToolbarOverlay() {
        return false;
    }

    public void removeLifecycleCallback(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * @return true if the activity is not destroyed or finishing
     */
    public boolean isAlive() {
        // Combines the destroyed checks with isFinishing(), so it returns false from the moment
        // finish() is called.
        return !isActivityDestroyed() && !isFinishing();
    }

    protected @Nullable
    View getCustomView() {
        return null;
    }

    public void showProgressDialog(final String dialogMessage) {
        // Posted to the UI thread so callers on any thread can use it. The dialog is created once
        // and cannot be cancelled, and each call updates its message but shows it only while the
        // activity is alive.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    synchronized (BaseActivity.this) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(BaseActivity.this);
                            progressDialog.setCancelable(false);
                        }
                    }
                }
                if (isAlive()) {
                    try {
                        progressDialog.setMessage(dialogMessage);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        });

    }

    protected boolean isScrollLayout() {
        return false;
    }

    public void showLongToast(int msg) {
        showLongToast(getString(msg));
    }

    public void setToolbarLogo(@Nullable Drawable drawable) {
        toolbar.setLogo(drawable);
    }

    public void dismissProgressDialog() {
        // Posted to the UI thread; it does nothing if the dialog has never been created.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        });
    }

    public void setOverflowIcon(@NonNull Drawable drawable) {
        toolbar.setOverflowIcon(drawable);
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title);
    }

    @Override
    public void setContentView(View childView) {
        // In the scroll case the child gets wrap-content height so the ScrollView can scroll it;
        // otherwise it fills the RelativeLayout. The root is then installed, and ButterKnife binds
        // against the whole hierarchy.
        if (scrollContent) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentContainer.addView(childView, params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(childView, params);
        }
        super.setContentView(rootLayout);
        ButterKnife.bind(this);
    }

    /**
     * Callbacks that do nothing by default; a subclass overrides only what it needs and registers
     * through addLifecycleCallback.
     */
    public static class Listener {
        protected void onResume() {

        }

        protected void onDestroy() {

        }

        protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        }
    }

}
