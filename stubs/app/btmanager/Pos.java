/*
 * Stand-in for the Bluetooth receipt printer SDK's Pos (a device that can't be had here).
 * Opening a printer broadcasts what the SDK broadcasts to SetPrinterActivity; the paper is the log, tag "Pos".
 */
package btmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Pos {

	private static final String TAG = "Pos";
	private static Context context;
	private static String openMac;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		openMac = null;
	}

	public static void POS_Open(String mac) {
		BluetoothDevice device;
		try {
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		} catch (IllegalArgumentException e) {
			openMac = null;
			context.sendBroadcast(new Intent("ACTION_DISCONNECTED"));
			return;
		}
		context.sendBroadcast(new Intent("ACTION_STARTCONNECTING").putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		openMac = mac;
		context.sendBroadcast(new Intent("ACTION_CONNECTED").putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	public static boolean POS_isConnected() {
		return openMac != null;
	}

	public static void POS_S_TextOut(String text, int x, int widthTimes, int heightTimes, int fontType, int fontStyle) {
		Log.i(TAG, text);
	}

	public static void POS_S_Align(int align) {
		Log.i(TAG, "align " + align);
	}

	public static void POS_FeedLine() {
		Log.i(TAG, "\n");
	}
}
