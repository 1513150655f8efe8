/*
 * Tests the printer features reached from the main screen: the auto-print switches and copy count
 * in PrintActivity, the Bluetooth list in SetPrinterActivity built from bonded and newly found
 * devices, and the test print with and without a connection.
 */
package com.android.kakasure.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import btmanager.Pos;

import com.android.kakasure.host.Host;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Printer settings, pairing and the test print. */
public class PrinterTest extends SellerTestBase {

	/**
	 * Opens PrintActivity through the print entry on the main screen, so each test starts from the
	 * same path the user takes.
	 */
	private PrintActivity openPrintSettings() {
		Activity main = Host.launch(new Intent());
		main.findViewById(R.id.printFuture).performClick();
		return (PrintActivity) Host.open(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void printSettingsAreKeptAndCopiesClampedToOneOrTwo() throws Exception {
		PrintActivity print = openPrintSettings();
		// Each switch must update both the gapp field and its preference key.
		print.findViewById(R.id.mCheckSwithcButton).performClick();
		print.findViewById(R.id.mCheckSwithcButton1).performClick();
		assertTrue(gapp.isAutoPrint && gapp.sp.getBoolean("isAutoPrint", false));
		assertTrue(gapp.isAutoPrintXP && gapp.sp.getBoolean("isAutoPrintXP", false));
		EditText copies = (EditText) print.findViewById(R.id.mPrintNum);
		// Out-of-range counts are clamped and the text is rewritten: "5" becomes "2" and 2 is
		// stored; "0" becomes 1.
		copies.setText("5");
		assertTrue(toastShown("最多只能打印2份"));
		assertEquals("2", copies.getText().toString());
		assertEquals(2, gapp.sp.getInt("printNum", 0));
		copies.setText("0");
		assertTrue(toastShown("最少打印1份"));
		assertEquals(1, gapp.printNum);
	}

	@Test
	public void pairedAndFoundPrintersAreListedAndTappedToConnect() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// One bonded device is preset, so the list starts with a single entry.
		shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
		PrintActivity print = openPrintSettings();
		print.findViewById(R.id.addPrinter).performClick();
		Activity setPrinter = Host.open(shadowOf(print).getNextStartedActivity());
		ListView list = (ListView) setPrinter.findViewById(R.id.listview);
		BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(found).setName("Printer-58");
		// The ACTION_FOUND broadcast adds the second device, which is why the wait below is for a
		// count of 2.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 2));
		// Row 1 is the found device; it reads "未连接" until it is tapped.
		assertEquals("未连接", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.lianjie)).getText().toString());
		shadowOf(list).performItemClick(1);
		assertTrue(toastShown("连接成功"));
		// Tapping the row must store the tapped device's address as the print MAC and relabel the
		// row "已配对".
		assertEquals("66:77:88:99:AA:BB", gapp.printMac);
		assertEquals("已配对", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.lianjie)).getText().toString());
		setPrinter.findViewById(R.id.printTest).performClick();
		// The test print is checked through a known receipt line written to the "Pos" log tag.
		assertTrue(ShadowLog.getLogsForTag("Pos").stream().anyMatch(log -> log.msg.equals("全家FamilyMart")));
	}

	@Test
	public void testPrintWithoutPrinterAsksToConnect() throws Exception {
		Activity setPrinter = Robolectric.buildActivity(SetPrinterActivity.class).setup().get();
		setPrinter.findViewById(R.id.printTest).performClick();
		assertTrue(toastShown("请确认是否连上打印机？"));
		// With no printer connected, the test print only shows a toast and Pos stays disconnected.
		assertTrue(!Pos.POS_isConnected());
	}
}
