/*
 * Shows a three-button rating dialog as soon as it is constructed, and records the user's choice
 * as a boolean flag in the given activity's private preferences.
 */
package com.dravano.dravano;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app. The answers are kept in MainPageActivity's own preferences,
 * where its onCreate reads them: "clicked" after Rate, "dontshowagain" after No thanks; Later
 * keeps neither, so the prompt shows again on the next start.
 */
public class App_rater {

	public App_rater(final MainPageActivity activity) {
		// One editor is made up front and shared by both listeners; getPreferences gives the
		// preferences private to this activity class.
		final SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
		new AlertDialog.Builder(activity)
				.setTitle("Rate " + activity.getString(R.string.app_name))
				.setMessage("If you enjoy using the app, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is committed synchronously before leaving for the store page,
						// so it is already saved when the app loses focus.
						editor.putBoolean("clicked", true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only this flag is written here; the neutral Later button has no listener
						// and changes nothing.
						editor.putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
	}

}
