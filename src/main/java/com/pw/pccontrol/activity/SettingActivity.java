/*
 * Builds a settings screen by handing a category-by-category sequence of checkbox rows, buttons
 * and custom views to a SettingsPageBuilder that wraps the settings_list container. The two
 * task-limit rows read their current value from prefs. When the user picks from a one-of-five
 * dialog, each row passes the new limit to FileTasksManager and updates its own number label. The
 * wifi and notification checkboxes forward their changes to FileTasksManager and TaskNotifier.
 */
package com.pw.pccontrol.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pw.pccontrol.BaseActivity;
import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.FileTasksManager;
import com.welsabex.support.SettingsPageBuilder;
import com.welsabex.support.TaskNotifier;

public class SettingActivity extends BaseActivity {
	private SettingsPageBuilder settingsList;
	
	/**
	 * 显示一个单选对话框
	 */
	private void showSingleChoiceDialog(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
		// The dialog has no buttons, so the listener decides when it closes; both callers call
		// dismiss right after a choice.
		new AlertDialog.Builder(this)
		.setSingleChoiceItems(items, checkedItem, listener)
		.create().show();
	}

	private void setupSettingItems()
	{    	
		settingsList.addCategory(getStringById(R.string.cat_general));
				
		// The same summary string is passed twice, and "auto_scan" with true go to the builder; no
		// listener is given, so ticking it runs no code in this class.
		settingsList.addCheckboxItem(getStringById(R.string.item_auto_scan), 
				getStringById(R.string.item_auto_scan_summary),
				getStringById(R.string.item_auto_scan_summary), 
				"auto_scan", 
				true, 
				null);

		addTransferSettings();
		
		settingsList.addCategory(getStringById(R.string.cat_link_pccontrol));
		settingsList.addButton(getStringById(R.string.item_about), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WpApplication.openPcTransfer(SettingActivity.this);
			}
		});
		
	}
	
	private String getStringById(int id){
		return getResources().getString(id);
	}

	/*
	 * 上传下载设置
	 */
	private void addTransferSettings(){
		settingsList.addCategory(getStringById(R.string.cat_transfer));
				
		// Each task-limit row is inflated from item_task_settings with no parent and added with
		// addView; its number label starts at the stored value, or 2 when "download_num" is
		// absent.
		View downloadItem = View.inflate(this, R.layout.item_task_settings, null);
		TextView downloadText = (TextView) downloadItem.findViewById(R.id.item_task_text);
		downloadText.setText(getString(R.string.item_max_download_task));
		final TextView downloadNumText = (TextView) downloadItem.findViewById(R.id.item_task_num);
		downloadNumText.setText(""+prefs.getInt("download_num", 2));
		downloadItem.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence[] s = {"1","2","3","4","5",};
			    int currNum = prefs.getInt("download_num", 2);
				// Choices "1" to "5" sit at indexes 0 to 4, so the stored count minus one checks
				// the matching entry, e.g. a stored 2 checks index 1.
				showSingleChoiceDialog(s, currNum-1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						// which is a zero-based index, so adding one turns the tapped entry back
						// into the limit, e.g. tapping "4" at index 3 sets 4 tasks.
						FileTasksManager.getInstance().setMaxDownloadTasks(which+1);
						downloadNumText.setText(""+(which+1));
						dialog.dismiss();					
					}
				});
			}
		});
		settingsList.addView(downloadItem);
		
		
		View uploadItem = View.inflate(this, R.layout.item_task_settings, null);
		TextView uploadText = (TextView) uploadItem.findViewById(R.id.item_task_text);		
		uploadText.setText(getString(R.string.item_max_upload_task));
		final TextView uploadNumText = (TextView) uploadItem.findViewById(R.id.item_task_num);
		uploadNumText.setText(""+prefs.getInt("upload_num", 2));
		uploadItem.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence[] s = {"1","2","3","4","5",};
				int currNum = prefs.getInt("upload_num", 2);
				showSingleChoiceDialog(s, currNum-1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						FileTasksManager.getInstance().setMaxUploadTasks(which+1);
						uploadNumText.setText(""+(which+1));
						dialog.dismiss();					
					}
				});
			}
		});
		settingsList.addView(uploadItem);
		
		// The three task checkboxes get empty summaries; this one defaults to on and hands its new
		// state to FileTasksManager's network monitoring.
		settingsList.addCheckboxItem(getString(R.string.item_only_wifi), "", "",
				"task_only_wifi", true, new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {						
						FileTasksManager.getInstance().setNetworkMonitoring(isChecked);
					}
				});
		settingsList.addCheckboxItem(getString(R.string.item_show_tasks_ntf), "", "",
				"show_tasks_ntf", false, new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Toggling shows or cancels the task notification at once, so the setting
						// takes effect without leaving the screen.
						if(isChecked)
							TaskNotifier.show();
						else
							TaskNotifier.cancel();
					}
				});
		settingsList.addCheckboxItem(getString(R.string.item_task_finish_warn), "", "",
				"task_finish_warn", true, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// The cast assumes settings_list in activity_setting is a ViewGroup.
		settingsList = new SettingsPageBuilder((ViewGroup)findViewById(R.id.settings_list));
		
		setupSettingItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
