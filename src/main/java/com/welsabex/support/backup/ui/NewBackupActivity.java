/*
 * Builds a backup from user-chosen paths. Each path from ShareUtils.getBackupPaths becomes a
 * checkbox. A click on the cloud or send button gathers the checked paths and asks for a note,
 * then passes the note and paths to ShareUtils on an IO thread. When the limit flag given to start
 * is true, unlicensed users get a purchase prompt instead. The last note typed is held in a static
 * field, so it outlives this activity within the process and prefills the next note dialog.
 */
package com.welsabex.support.backup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.welsabex.baseui.widget.ClearEditText;
import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.baseui.widget.dialog.DismissListener;
import com.welsabex.support.ClickGuard;
import com.welsabex.support.DataCallback;
import com.welsabex.support.LicenseManager2;
import com.welsabex.support.R;
import com.welsabex.support.ShareUtils;
import com.welsabex.support.TaskManager;
import com.welsabex.support.activity.WPengBaseActivity;
import com.welsabex.support.activity.WPengVersionActivity;
import com.welsabex.support.licensing.model.UserInfo;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NewBackupActivity extends WPengBaseActivity {
    /**
     * Written whenever the note dialog is dismissed, by cancel or by confirm, and read to prefill
     * its text.
     */
    private static String lastNote;

    /**
     * The flag travels as an intent extra and is read back in onCreate.
     */
    public static void start(Activity act, boolean limitEnabled) {
    	Intent it = new Intent(act, NewBackupActivity.class);
    	it.putExtra("fvl", limitEnabled);
    	act.startActivity(it);
	}
	
    @Override protected CharSequence getToolbarTitle() {
		return getString(R.string.pw_backup_new);
	}
    
    boolean limitEnabled = true;
	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pw_backup_new);
		itemContainer = (LinearLayout) findViewById(R.id.layout_item);
		ShareUtils.getShareListener();
		// Defaults to true when the extra is absent, so starting this screen without start keeps
		// the license check on.
		limitEnabled = getIntent().getBooleanExtra("fvl", true);
		// One checked box per backup item, its tag the item's path.
		for (String path : ShareUtils.getBackupPaths()) {
			CheckBox ckb = (CheckBox) View.inflate(this, R.layout.pw_backup_item, null);
			// The label is the text after the last slash; a path with no slash gives lastIndexOf
			// -1, so the whole path is shown.
			ckb.setText(path.substring(path.lastIndexOf('/') + 1));
			ckb.setTag(path);
			itemContainer.addView(ckb);
		}
	}
	LinearLayout itemContainer;
	/**
	 * Steps run in order (fast-click guard, license check, then the empty-selection check), and
	 * each failing step returns before the note dialog opens.
	 */
	public void onClick(View v) {
        if (ClickGuard.isFastClick("backupclick", 800)) {
            return;
        }
        UserInfo ui = LicenseManager2.getUserInfo();
        // A null user info counts as unlicensed.
        if (limitEnabled && (ui == null || !LicenseManager2.isLicensed(ui))) {
			DialogBuilder builder = new DialogBuilder(this)
					.setTitle(R.string.wpengpay_function_disable2)
					.setMessage(getString(R.string.wpengpay_limit_tips, ActivityUtils.getAppName(getPackageName())))
					.setPositiveButton(R.string.wpengpay_limit_tips_cancel)
					.setNegativeButton(R.string.wpengpay_pro_dialog_ok, new ButtonClickListener() {
						@Override
						public boolean onClick(View v) {
							WPengVersionActivity.startPurchase(v.getContext());
							return false;
						}
					});
			builder.show();
			return;
		}
		final List<String> selectedPaths = new ArrayList<>();
		// Every child of itemContainer is cast to CheckBox, so the container must hold only the
		// boxes added in onCreate; their tags are the full paths.
		for (int i=0; i<itemContainer.getChildCount(); i++) {
			CheckBox ckb = (CheckBox) itemContainer.getChildAt(i);
			if (ckb.isChecked()) {
                selectedPaths.add((String) ckb.getTag());
			}
		}
		if (selectedPaths.size() == 0) {
			UiUtils.showShortToastFormat(R.string.pw_backup_select_empty);
			return;
		}
		// The id is captured now because the callback runs only after the note is confirmed; a
		// view other than the two buttons ends with nothing done.
		final int viewId = v.getId();
		showNoteDialog(new DataCallback<String>() {
			@Override public void onSuccess(String data) {
				if (viewId == R.id.tv_save_cloud) {
					backupToCloud(data, selectedPaths);
				} else if (viewId == R.id.tv_send_to) {
					backupLocally(data, selectedPaths);
				}
			}
			// showNoteDialog only ever calls onSuccess, so this stays empty.
			@Override public void onError(String info) {
			}
		});
	}
	
	private void backupToCloud(final String comment, final List<String> selectedPaths) {
		// The progress dialog is hidden on both outcomes, and only success closes the activity.
		showProgressDialog(R.string.pw_backup_ing);
		TaskManager.executeIo(new Runnable() {
			@Override
			public void run() {
				ShareUtils.shareAsync(comment, selectedPaths, new DataCallback<Void>() {
					@Override
					public void onSuccess(Void data) {
						hideProgressDialog();
						showToast(R.string.pw_backup_cloud_success);
						finish();
					}

					@Override
					public void onError(String info) {
						hideProgressDialog();
						showErrorMessage(info);
					}
				});
			}
		});
	}

	private void showNoteDialog(final DataCallback<String> callback) {
		View view = View.inflate(this, R.layout.pw_dialog_input_note, null);
		final ClearEditText editText = (ClearEditText) view.findViewById(R.id.edit_text);
		editText.setText(lastNote);
		if (!TextUtils.isEmpty(lastNote)) {
			editText.setSelection(lastNote.length());
		}
		// Only letters, digits and CJK characters may be typed into the note
		UiUtils.addInputFilter(editText, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The filter judges each inserted chunk as a whole: a paste with one disallowed
				// character is dropped entirely, while null keeps the input as typed. Deletions
				// still work, since their empty source is replaced by the same empty text.
				Pattern pattern = Pattern.compile("[a-zA-Z0-9\u4E00-\u9FA5]+");
				if (!pattern.matcher(source.toString()).matches()) {
					return "";
				} else {
					return null;
				}
			}
		});
		new DialogBuilder(this).setTitle(R.string.pw_backup_input_note).setWidthRatio(0.6f)
				.setCanceledOnTouchOutside(false)
				.setContentView(view)
				.setPositiveButton(R.string.pw_cancel)
				.setNegativeButton(R.string.pw_backup_now, new ButtonClickListener() {
					@Override
					public boolean onClick(View v) {
						// The note is passed as typed and may be empty.
						callback.onSuccess(UiUtils.getTextString(editText));
						return false;
					}
				})
				.setOnDismissListener(new DismissListener() {
					@Override
					public void onDismiss() {
						lastNote = UiUtils.getTextString(editText);
					}
				})
				.show();
	}

	private void backupLocally(final String comment, final List<String> selectedPaths) {
		// Unlike backupToCloud, no progress dialog is shown and the activity stays open; only a
		// failed result is reported, by toast.
		TaskManager.executeIo(new Runnable() {
			@Override
			public void run() {
				boolean success = ShareUtils.shareFiles(comment, selectedPaths);
				if (!success) {
					UiUtils.showShortToastFormat(R.string.pw_backup_fail);
				}
			}
		});
	}
}
