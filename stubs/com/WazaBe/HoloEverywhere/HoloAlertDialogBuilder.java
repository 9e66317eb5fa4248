/* Stand-in for HoloEverywhere's HoloAlertDialogBuilder, which no registry serves: the platform
 * AlertDialog.Builder with the (Context) constructor that the app's callers use. */
package com.WazaBe.HoloEverywhere;

import android.app.AlertDialog;
import android.content.Context;

public class HoloAlertDialogBuilder extends AlertDialog.Builder {

	public HoloAlertDialogBuilder(Context context) {
		super(context);
	}
}
