/*
 * Lists the user's cloud backups and lets them be restored or deleted in bulk. onCreate wires a
 * BackupListAdapter, with this activity as its ItemListener, and loadBackups fills it. The screen
 * closes on a failed or empty load. The manage menu switches the adapter into select mode, each
 * check change recounts the checked items to label the delete button, and a confirmed delete posts
 * the checked ids. Restoring uses a locally cached copy when there is one. Otherwise it fetches
 * the backup's details, writes the file on an IO thread and starts RestoreActivity. isFirstLaunch,
 * read from "fvl", is passed through to every restore.
 */
package com.welsabex.support.backup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.support.GsonApiRequest;
import com.welsabex.support.BackupInfo;
import com.welsabex.support.BackupItem;
import com.welsabex.support.BaseHttpRequest;
import com.welsabex.support.HttpResponse;
import com.welsabex.support.R;
import com.welsabex.support.TaskManager;
import com.welsabex.support.ShareUtils;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.utils.CollectionUtils;
import com.welsabex.utils.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudBackupListActivity extends WPengBaseActivity implements BackupListAdapter.ItemListener {

    private BackupListAdapter adapter;
    private TextView deleteButton;
    /**
     * Holds the "fvl" extra (default true), the same flag BackupIndexActivity calls fromGuide, and
     * is passed on to RestoreActivity.
     */
    private boolean isFirstLaunch = true;

    @Override
    protected CharSequence getToolbarTitle() {
        return getString(R.string.pw_backup_exist);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.pw_manage;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_backup_manager);

        isFirstLaunch = getIntent().getBooleanExtra("fvl", true);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button only cancels. The negative button, labelled OK, performs the
                // delete.
                new DialogBuilder(CloudBackupListActivity.this)
                        .setMessage(R.string.pw_backup_delete_confirm)
                        .setPositiveButton(R.string.pw_cancel)
                        .setNegativeButton(R.string.pw_ok, new ButtonClickListener() {
                            @Override
                            public boolean onClick(View view) {
                                deleteSelected();
                                return false;
                            }
                        })
                        .show();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new BackupListAdapter(this, this));
        loadBackups();
    }

    /**
     * Called on an IO thread. ShareUtils turns the backup's url and id into a local file, and the
     * id is passed along to the restore.
     */
    private void restoreBackup(BackupInfo backupInfo) {
        File backupFile = ShareUtils.saveBackupFile(backupInfo.url, backupInfo.id);
        RestoreActivity.startRestore(this, isFirstLaunch, backupFile.getAbsolutePath(), backupInfo.id);
    }

    /**
     * Splits the adapter items into checked ids, joined with commas, and the unchecked items kept
     * for redisplay. For example, ids 3, 5 and 8 with 3 and 8 checked send "3,8" and keep [5].
     * With nothing checked, select mode ends and no request is sent.
     */
    private void deleteSelected() {
        final List<BackupItem> data = adapter.getItems();
        if (data == null) {
            exitSelectMode();
            return;
        }
        List<BackupItem> newData = new ArrayList<>();
        String ids = "";
        for (BackupItem backupItem : data) {
            if (backupItem.checked) {
                // The first id starts the string without a comma, so there is no leading
                // separator.
                if (TextUtils.isEmpty(ids)) {
                    ids = String.valueOf(backupItem.id);
                } else {
                    ids += "," + backupItem.id;
                }
            } else {
                newData.add(backupItem);
            }
        }
        if (TextUtils.isEmpty(ids)) {
            exitSelectMode();
            return;
        }

        showProgress(R.string.pw_wait);
        Map<String, String> params = new HashMap<>();
        params.put("bkids", ids);
        final List<BackupItem> finalNewData = newData;
        // The adapter is replaced with the kept items only after the server reports success. A
        // failed or errored request leaves the list and its checks as they were.
        new BaseHttpRequest("POST", ApiUrls.DELETE_BACKUP_URL, params, null) {
            @Override
            protected void onResponse(HttpResponse<String> response, ResponseStatus status) {
                hideProgress();
                if (!status.isSuccess()) {
                    UiUtils.showShortToast(status.getMessage());
                } else {
                    UiUtils.showShortToastFormat(R.string.pw_deleted);
                    adapter.setItems(finalNewData);
                    exitSelectMode();
                }
            }

            @Override
            protected void onError(Exception e) {
                hideProgress();
                showToast(R.string.pw_network_error);
            }
        }.send();
    }

    /**
     * A failed status or a network error closes the screen, and an empty list also closes it after
     * a toast.
     */
    private void loadBackups() {
        showProgress(R.string.pw_loading);
        new GsonApiRequest<List<BackupItem>>(ApiUrls.LIST_BACKUP_URL) {

            @Override
            protected void onResponse(HttpResponse<List<BackupItem>> response, ResponseStatus status) {
                hideProgress();
                if (!status.isSuccess()) {
                    showError(status.getMessage());
                    finish();
                } else {
                    if (CollectionUtils.isEmpty(response.data)) {
                        showToast(R.string.pw_backup_empty);
                        finish();
                    }
                    adapter.setItems(response.data);
                }
            }

            @Override
            protected void onError(Exception e) {
                hideProgress();
                showToast(R.string.pw_network_error);
                finish();
            }
        }.send();
    }

    public static void start(Activity activity, boolean fromGuide) {
        Intent intent = new Intent(activity, CloudBackupListActivity.class);
        intent.putExtra("fvl", fromGuide);
        activity.startActivity(intent);
    }

    /**
     * Swaps the menu to a cancel action and puts the adapter into edit mode so items can be
     * checked.
     */
    private void enterSelectMode() {
        setMenu(R.menu.pw_cancel, this);
        adapter.enterEditMode();
    }

    /**
     * Restores the manage menu and hides the delete button along with edit mode, so no stale count
     * stays on screen.
     */
    private void exitSelectMode() {
        setMenu(R.menu.pw_manage, this);
        adapter.exitEditMode();
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Both actions fall through to the base handler, whose result is returned.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_manage) {
            enterSelectMode();
        } else if (id == R.id.action_cancel) {
            exitSelectMode();
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Recounts every checked item instead of using the item and checked arguments, so the label
     * always matches the adapter. For example, two checked items put " 2 " into the delete text,
     * and zero hides the button.
     */
    @Override
    public void onItemChecked(BackupItem item, int position, boolean checked) {
        final List<BackupItem> data = adapter.getItems();
        int count = 0;
        if (data != null) {
            for (BackupItem backupItem : data) {
                if (backupItem.checked) {
                    ++count;
                }
            }
        }
        if (count == 0) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setText(getString(R.string.pw_backup_delete_item, " " + count + " "));
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemRestore(BackupItem item, int position) {
        // A cached copy starts the restore at once, with a null id and no network request.
        String localPath = ShareUtils.getCachedPath(item.id);
        if (localPath != null) {
            RestoreActivity.startRestore(this, isFirstLaunch, localPath, null);
            return;
        }
        showProgress(R.string.pw_wait);
        Map<String, String> params = new HashMap<>();
        params.put("bkid", String.valueOf(item.id));
        new GsonApiRequest<BackupInfo>("GET", ApiUrls.GET_BACKUP_URL, params, null) {
            @Override
            protected void onResponse(final HttpResponse<BackupInfo> response, ResponseStatus status) {
                // Each failure branch hides the progress here. On success it stays visible until
                // the IO work has written the file and started the restore.
                if (!status.isSuccess()) {
                    hideProgress();
                    UiUtils.showShortToast(status.getMessage());
                } else if (response.data == null || TextUtils.isEmpty(response.data.url)) {
                    hideProgress();
                    UiUtils.showShortToastFormat(R.string.pw_restore_read_fail);
                } else {
                    TaskManager.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            restoreBackup(response.data);
                            hideProgress();
                        }
                    });
                }
            }

            @Override
            protected void onError(Exception e) {
                hideProgress();
                showToast(R.string.pw_network_error);
            }
        }.send();
    }
}
