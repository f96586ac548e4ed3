/*
 * Public helpers check or request either LAUNCH_PERMISSIONS or a caller's list, and every request
 * ends in report, which checks each requested permission again and splits them into granted and
 * denied. When something is missing and an activity is at hand, request adds a headless
 * RequestFragment that asks the system for only the missing ones and, when the user has answered,
 * removes itself and calls report. The listener always hears about the whole requested list,
 * including permissions that were granted before.
 */
package com.welsabex.support.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.welsabex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports which were granted and which denied. Callers name the
 * permissions, or take the storage permissions the app asks for at launch.
 */
public class RequestPermissionHelper {

	public interface ResultListener {
		void onResult(@NonNull String[] granted, @NonNull String[] denied);
	}

	public interface RationaleListener {
		void onConfirm();
	}

	private static final String[] LAUNCH_PERMISSIONS = new String[] {
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE"
	};

	public static boolean hasPermissions(String[] permissions) {
		// Checks against the application context, so no screen is needed.
		return missing(AppUtils.getApplication(), permissions).length == 0;
	}

	public static boolean hasPermissions(Context context) {
		return missing(context, LAUNCH_PERMISSIONS).length == 0;
	}

	/**
	 * Whether any launch permission is still there to be granted.
	 */
	public static boolean hasPermissionsGranted(Activity activity) {
		return !hasPermissions(activity);
	}

	public static boolean isPermissionDenied() {
		return !hasPermissions(LAUNCH_PERMISSIONS);
	}

	public static void requestPermissions(Activity activity, ResultListener listener) {
		request(activity, LAUNCH_PERMISSIONS, listener);
	}

	/**
	 * Asks from the activity in front.
	 */
	public static void requestPermissions(String[] permissions, ResultListener listener) {
		request(AppUtils.getCurrentActivity(), permissions, listener);
	}

	public static void requestWithRationale(Context context, String message, final RationaleListener listener) {
		// A non-Activity context falls back to the activity in front, because the dialog needs an
		// activity window.
		Activity activity = context instanceof Activity ? (Activity) context : AppUtils.getCurrentActivity();
		// Only the OK button calls onConfirm and the dialog cannot be cancelled, so the listener
		// is called only after the user confirms.
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm();
					}
				}).show();
	}

	private static String[] missing(Context context, String[] permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[0]);
	}

	/**
	 * With everything granted, or no screen that can ask, the answer comes at once; otherwise a
	 * headless fragment, which any activity can hold, asks the system and answers when the user
	 * has chosen.
	 */
	private static void request(Activity activity, String[] permissions, ResultListener listener) {
		// Checked again here, so the fragment asks the system only for what is still missing.
		String[] missing = missing(AppUtils.getApplication(), permissions);
		if (missing.length == 0 || activity == null) {
			// With no activity the listener is answered at once with the current state: if READ is
			// granted and WRITE is not, granted is [READ] and denied is [WRITE].
			report(permissions, listener);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.permissions = permissions;
		fragment.missing = missing;
		fragment.listener = listener;
		// commitAllowingStateLoss lets the request go through even after the activity has saved
		// its state, where commit would throw.
		activity.getFragmentManager().beginTransaction().add(fragment, "permission_request")
				.commitAllowingStateLoss();
	}

	private static void report(String[] permissions, ResultListener listener) {
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			// Each permission is checked again after the user's choice rather than taken from the
			// system's results array, so the answer covers every requested name, not just the
			// missing ones.
			if (ContextCompat.checkSelfPermission(AppUtils.getApplication(), permission) == PackageManager.PERMISSION_GRANTED) {
				granted.add(permission);
			} else {
				denied.add(permission);
			}
		}
		listener.onResult(granted.toArray(new String[0]), denied.toArray(new String[0]));
	}

	/**
	 * Public and static so the system can recreate it, but its fields are set directly rather than
	 * through arguments, so a recreated instance has none of them.
	 */
	public static class RequestFragment extends Fragment {
		String[] permissions;
		String[] missing;
		ResultListener listener;

		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A recreated instance has no listener to answer, so it removes itself without asking.
			if (listener == null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			// Request code 1 is fixed; the result comes back to this fragment, so the code is not
			// checked.
			requestPermissions(missing, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
			// Removing itself first keeps finished request fragments from piling up in the
			// activity.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			report(permissions, listener);
		}
	}
}
