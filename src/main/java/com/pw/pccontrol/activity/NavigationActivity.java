package com.pw.pccontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pw.pccontrol.BaseActivity;
import com.pw.pccontrol.R;

public class NavigationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pc_guide);

		TextView labelView = (TextView) findViewById(R.id.label);
		// Makes the links in the HTML label clickable.
		labelView.setMovementMethod(LinkMovementMethod.getInstance());
		labelView.setText(Html.fromHtml(getString(R.string.pc_tips_label)));
	}

	public void startApp(View view) {
		// Clearing the flag sends later launches straight to MainActivity. commit() writes it
		// before this screen finishes.
		editor.putBoolean("is_first_start", false);
		editor.commit();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected boolean hasToolbar() {
		return false;
	}
}
