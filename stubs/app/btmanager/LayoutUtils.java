/*
 * Stand-in for the Bluetooth receipt printer SDK's LayoutUtils (a device's SDK that can't be had here).
 */
package btmanager;

import android.app.ProgressDialog;
import android.content.Context;

public class LayoutUtils {

	public static ProgressDialog showDialog(Context context, String message) {
		return ProgressDialog.show(context, null, message);
	}
}
