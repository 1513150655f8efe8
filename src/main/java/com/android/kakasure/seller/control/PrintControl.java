/*
 * Sends text to a connected receipt printer through the Pos library, printing the first line with
 * one set of text-output arguments and everything after it with another.
 */
package com.android.kakasure.seller.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import btmanager.Pos;

public class PrintControl {


    public static void printReceipt(String msg, Context mCon) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Without a printer connection the user gets a toast asking them to connect one, and
        // nothing is sent.
        if (!Pos.POS_isConnected()) {
            Toast.makeText(mCon, "请先连接打印机", Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("@@Print", msg);
        /*下面的数据自己应该换成想要打印的数据*/
        int index = msg.indexOf("\r\n");
        // With no CRLF in the message, the whole message becomes the first line and the rest is
        // empty; for "Shop\r\nItem", index is 4 and the first line is "Shop".
        String firstLine = index < 0 ? msg : msg.substring(0, index);
        String restLines = index < 0 ? "" : msg.substring(index + 1, msg.length());
        Log.i("@@PrintStr", firstLine);
        Log.i("@@Printstr1", restLines);
        Pos.POS_S_Align(0);
        Pos.POS_S_TextOut(firstLine, 0, 1, 1, 1, 8);
        Pos.POS_S_TextOut(restLines, 0, 0, 0, 0, 0);
    }
}
