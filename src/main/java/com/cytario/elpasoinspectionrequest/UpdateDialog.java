package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Shown when Play offers an immediate update: asks the user to update and opens the app's store
 * page. It cannot be dismissed, so the app is not used until it is updated.
 */
public class UpdateDialog {

	public UpdateDialog(final Activity activity) {
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("Update required")
				.setMessage("A new version of this app is available. Please update to continue.")
				.setPositiveButton("Update", null)
				.setCancelable(false)
				.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view ->
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName()))));
			}
		});
		dialog.show();
	}
}
