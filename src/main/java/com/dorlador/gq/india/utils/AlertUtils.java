/*
 * Static helpers that show a short toast, either from a string resource id or from plain text.
 */
package com.dorlador.gq.india.utils;

import android.content.Context;
import android.widget.Toast;

public class AlertUtils {

	public static void shortToast(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	public static void shortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
