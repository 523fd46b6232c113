/*
 * Creates and immediately shows dialogs in a given style, either from a supplied view that
 * dismisses its dialog when tapped or from an inflated layout id.
 */
package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomDialog {
	/**
	 * Holds only the most recently created dialog; each call overwrites it.
	 */
	private static Dialog dialog;

	public static Dialog getDialog(Activity ac, View v, int style_id) {
		dialog = new Dialog(ac, style_id);
		final Dialog shown = dialog;
		dialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		// The tap listener dismisses the dialog that holds the tapped content, even when a newer
		// one has been created since.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shown.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Unlike getDialog, it adds no tap-to-dismiss listener, so the caller must close the returned
	 * dialog.
	 */
	public static Dialog getDialoga(Activity ac, int layout_id, int style_id) {
		dialog = new Dialog(ac, style_id);
		View exit_view = LayoutInflater.from(ac).inflate(layout_id, null);
		dialog.setContentView(exit_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}
}
