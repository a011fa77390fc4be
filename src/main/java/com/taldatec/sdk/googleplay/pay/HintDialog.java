/*
 * Shows alert and progress dialogs for the payment code, posting their creation to the main looper
 * so callers on any thread can use them. One shared instance keeps a single progress dialog in
 * dialog_, which ShowProgressDialog builds or reuses and DismissProgressDialog dismisses and
 * clears.
 */
package com.taldatec.sdk.googleplay.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HintDialog {

	private static HintDialog mInstance = null;
	/**
	 * Current progress dialog; null before the first build and after dismissal.
	 */
	private AlertDialog dialog_ = null;

	private int getResourceId(Activity activity, String fileName, String fileType) {
		return activity.getResources().getIdentifier(fileName, fileType, activity.getPackageName());
	}

	public static HintDialog getInstance() {
		if (mInstance == null) {
			mInstance = new HintDialog();
		}
		return mInstance;
	}

	/**
	 * Each call builds a new alert; the button label comes from the app string
	 * GooglePlayPay_confirm, and a null message is shown as "null" because of the string
	 * concatenation.
	 */
	public void ShowAlertDialog(final Activity activity, final String title, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage("" + message)

						.setPositiveButton(activity.getResources().getString(
								getResourceId(activity, "GooglePlayPay_confirm", "string")),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
									}
								}).create().show();
			}
		});
	}

	public void ShowProgressDialog(final Activity activity, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Builds a new dialog only when none is showing, so repeated calls while one is
				// visible reuse it.
				if (dialog_ == null || !dialog_.isShowing()) {
					LinearLayout linearLayout = new LinearLayout(activity);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setGravity(Gravity.CENTER_VERTICAL);
					linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					ProgressBar progress = new ProgressBar(activity);
					progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					progress.setPadding(20, 20, 20, 20);
					linearLayout.addView(progress);
					if (message != null) {
						TextView textView = new TextView(activity);
						textView.setText(message);
						linearLayout.addView(textView);
					}
					dialog_ = new AlertDialog.Builder(activity).create();
					dialog_.setView(linearLayout);
					dialog_.setCancelable(true);
				}

				if (!dialog_.isShowing() || dialog_.getWindow().isActive()) {
					dialog_.show();
				}
			}
		});
	}

	/**
	 * Unlike the show methods this runs on the caller's thread, and clearing the field makes the
	 * next ShowProgressDialog build a fresh dialog.
	 */
	public void DismissProgressDialog() {
		if (dialog_ != null) {
			dialog_.dismiss();
			dialog_ = null;
		}
	}
}
