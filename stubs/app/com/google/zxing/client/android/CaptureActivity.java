/*
 * Stand-in for the camera scanner of zxing (a device that can't be had here): a plain Activity.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
