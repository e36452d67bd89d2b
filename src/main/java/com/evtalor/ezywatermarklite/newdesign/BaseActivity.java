/*
 * Common superclass for activities. It applies the app language before creation, registers itself
 * with analytics, and sends the user back to HomeScreen if state is restored after the process
 * died. It also wraps runtime permission checks through Dexter. When a permission is permanently
 * denied, a dialog leads to app settings, and the handler's follow-up Runnable is stored so that
 * the next onResume runs it once.
 */
package com.evtalor.ezywatermarklite.newdesign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evtalor.App;
import com.evtalor.analytics.Analytics;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.PermissionCheckListener;
import com.evtalor.ezywatermarklite.Utils.PermissionHandler;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Set only from the settings dialog, then consumed and cleared by the next onResume, so it
	 * runs at most once.
	 */
	private Runnable codeToExecuteOnResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate so the language is set ahead of the framework's creation
		// work.
		CommonMethods.updateAppLanguage(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before content is set, so subclasses must call
		// setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Analytics.instance().setActivity(this);
	}

	public App getApp() {
		return (App) getApplication();
	}

	public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
	}

	public void unregisterLocalReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		//The process was killed; restart the user from HomeScreen.
		Logger.writeSummaryLog(BaseActivity.this.getClass().getSimpleName(), "onRestoreInstanceState()", "Process was killed. Navigating user to HomeScreen.", true);
		Intent intent = new Intent(BaseActivity.this, HomeScreen.class);
		// NEW_TASK with CLEAR_TASK discards the whole back stack so HomeScreen becomes the only
		// activity, and finish closes this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	public boolean isActivityFinishingOrDestroyed() {
		return isFinishing() || isDestroyed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared after running so that returning to the activity again does not repeat the
		// settings follow-up.
		if (codeToExecuteOnResume != null) {
			codeToExecuteOnResume.run();
			codeToExecuteOnResume = null;
		}
	}

	public boolean hasPermission(String permission) {
		// Whenever isGreaterThanLollipop is false, the permission counts as granted without asking
		// the system.
		return !CommonMethods.isGreaterThanLollipop() || (this.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

	public boolean hasAllPermissions(String... permissions) {
		// Stops at the first missing permission; an empty list returns true.
		for (String permission : permissions) {
			if (!hasPermission(permission))
				return false;
		}
		return true;
	}

	public boolean isAnyPermissionDenied(String... permissions) {
		return !hasAllPermissions(permissions);
	}

	public void requestPermission(PermissionHandler permissionHandler, PermissionCheckListener permissionCheckListener) {

		if (CommonMethods.isLollipop()) { // all permissions are allowed during the install for lollipop devices, hence no need to request
			permissionCheckListener.onPermissionGranted();
			return;
		}

		// Any other version where isGreaterThanLollipop is false returns without calling either
		// listener method.
		if (!CommonMethods.isGreaterThanLollipop()) {
			return;
		}

		// If everything is already granted, the listener fires at once and no system prompt is
		// shown.
		if (hasAllPermissions(permissionHandler.permissions)) {
			permissionCheckListener.onPermissionGranted();
		} else {
			Dexter.withContext(getActivity()).withPermissions(permissionHandler.permissions)
					.withListener(new MultiplePermissionsListener() {
						@Override
						public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {

							// Each check ends in exactly one outcome. A permanent denial opens the
							// settings dialog instead of calling onPermissionDenied.
							if (multiplePermissionsReport.areAllPermissionsGranted()) {
								permissionCheckListener.onPermissionGranted();
							} else if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
								handlePermanentlyDeniedPermissions(permissionHandler, getActivity());
							} else {
								permissionCheckListener.onPermissionDenied();
							}
						}

						@Override
						public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
							// Continues straight to the system prompt without showing a rationale
							// first.
							permissionToken.continuePermissionRequest();
						}
					}).check();
		}
	}

	private void handlePermanentlyDeniedPermissions(PermissionHandler permissionHandler, Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Theme_EzyWatermark_AlertDialogCustom);
		alertDialog.setTitle(getString(R.string.ID_PERMISSION_PERMENANTLY_DENIED));
		alertDialog.setMessage(context.getString(R.string.permission_permanently_denied));
		alertDialog.setPositiveButton(getString(R.string.SETTINGS), (dialogInterface, i) -> {
			// The handler's Runnable is stored only when the user chooses settings, so it runs in
			// onResume after they come back.
			codeToExecuteOnResume = permissionHandler.codeToExecuteOnResume;
			CommonMethods.openAppSettingsWindow(context);
		});
		// Cancelling only dismisses the dialog: neither listener method is called and nothing is
		// queued for onResume.
		alertDialog.setNegativeButton(getString(R.string.ID_CANCEL), null);
		alertDialog.create().show();
	}

	public BaseActivity getActivity() {
		return BaseActivity.this;
	}
}
