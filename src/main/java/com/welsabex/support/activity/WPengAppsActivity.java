/*
 * Shows a list of apps fetched from ApiUrls.appsUrl. loadApps runs a GsonApiRequest under a
 * progress dialog and hands the filtered result to AppAdapter, which binds rows and opens each
 * app's indexUrl on tap. A failure or a response with null data shows a non-cancelable dialog
 * whose retry calls loadApps again, so loading can repeat any number of times.
 */
package com.welsabex.support.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsabex.baseui.widget.dialog.ButtonClickListener;
import com.welsabex.baseui.widget.dialog.DialogBuilder;
import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.support.GsonApiRequest;
import com.welsabex.support.AppStatistics;
import com.welsabex.support.HttpResponse;
import com.welsabex.support.ImageLoader;
import com.welsabex.support.R;
import com.welsabex.support.RomHelper;
import com.welsabex.support.model.App;
import com.welsabex.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class WPengAppsActivity extends WPengBaseActivity {

  ListView listView;
  AppAdapter adapter;

  private void showRetryDialog() {
    // No dialog is built once the activity is destroyed, so a late request callback does nothing
    // here.
    if (isActivityDestroyed()) {
      return;
    }
    // The positive button carries the cancel label and closes the screen; the negative button
    // carries the retry label.
    new DialogBuilder(this)
            .setCancelable(false)
            .setMessage(R.string.pw_load_fail)
            .setPositiveButton(R.string.pw_cancel, new ButtonClickListener() {
              @Override public boolean onClick(View v) {
                finish();
                return false;
              }
            })
            .setNegativeButton(R.string.pw_retry, new ButtonClickListener() {
              @Override public boolean onClick(View v) {
                loadApps();
                return false;
              }
            })
            .create().show();
  }

  private void loadApps() {
    showProgressDialog(getString(R.string.pw_loading));

    new GsonApiRequest<List<App>>(ApiUrls.appsUrl, null, "apps") {
      @Override
      protected void onFailure(Exception e) {
        dismissProgressDialog();
        showRetryDialog();

      }

      @Override
      protected void onSuccess(HttpResponse<List<App>> result, ResponseStatus status) {
        dismissProgressDialog();

        // Null data is treated like a failure. An empty list is not, and simply shows no rows.
        if (result.data != null) {
          List<App> apps = result.data;
          // Filtering applies only when isMeizuRom is false: entries where isMeizuApp is true and
          // indexUrl is empty are dropped. For example, three apps with one such entry leave two
          // rows. Otherwise the list is used as is.
          if (!RomHelper.isMeizuRom()) {
            // off Meizu phones, drop Meizu apps that have no index url
            apps = new ArrayList<>();
            for (App app : result.data) {
              if (app.isMeizuApp() && TextUtils.isEmpty(app.indexUrl)) {
                continue;
              }
              apps.add(app);
            }
          }
          adapter.setApps(apps);

          // Reported only after rows are set from non-null data.
          AppStatistics.reportLoaded();
        } else {
          showRetryDialog();
        }
      }
    }.execute();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.baseui_activity_listview_nodivider);
    listView = (ListView) findViewById(R.id.list);
    adapter = new AppAdapter(this);
    listView.setAdapter(adapter);

    loadApps();
  }

  /**
   * Keeps its own list, which stays empty until setApps, so no rows show before the first
   * successful load.
   */
  private static class AppAdapter extends BaseAdapter {
    private List<App> apps;
    private Context context;

    public AppAdapter(Context context) {
      this.context = context;
      apps = new ArrayList<>();
    }

    @Override
    public int getCount() {
      return apps.size();
    }

    @Override
    public App getItem(int position) {
      return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh row is
      // inflated.
      if (convertView == null || convertView.getTag() == null) {
        convertView = View.inflate(context, R.layout.pw_item_welsabex, null);
        holder = new ViewHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
        holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
        holder.downloadButton = convertView.findViewById(R.id.btn_download);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      final App app = apps.get(position);
      holder.titleView.setText(app.name);
      // The drawable is cleared for unmarked apps so a recycled row never keeps the marker from an
      // earlier app.
      if (app.mark) {
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pw_icon_new, 0, 0, 0);
      } else {
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
      holder.descView.setText(app.des);
      // The default icon is set before ImageLoader runs, so a reused row starts from it rather
      // than from the previous app's icon.
      holder.icon.setImageResource(R.drawable.baseui_default_app_icon);
      ImageLoader.getInstance().display(app.iconUrl, holder.icon);
      // A new listener is made on each bind and captures this row's app, so a tap opens the app
      // currently shown.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ActivityUtils.openUrl(context, app.indexUrl);
        }
      });
      return convertView;
    }

    public void setApps(List<App> apps) {
      // Copies the apps into the adapter's own list after clearing it, so the caller's list is not
      // kept.
      this.apps.clear();
      this.apps.addAll(apps);
      notifyDataSetChanged();
    }

    private static class ViewHolder {
      ImageView icon;
      TextView titleView;
      TextView descView;
      View downloadButton;
    }
  }
}
