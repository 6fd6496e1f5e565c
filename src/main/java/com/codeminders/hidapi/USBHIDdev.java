/*
 * Wraps the hidapi JNI bindings to open one USB HID device, either by vendor and product ID or by
 * path, write text to it, and read text replies. A caller constructs the object, calls open(),
 * which fills hid_dev and sets is_opened, then uses send, sendInit or test, and finally close() to
 * release both the device and the manager. The static helpers list attached devices through the
 * same HIDManager.getInstance() call.
 */
package com.codeminders.hidapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class USBHIDdev {
	private static final long READ_UPDATE_DELAY_MS = 100;

	static final int VENDOR_ID = 0x0483;
	static final int PRODUCT_ID = 0x5720;

	public int vendorID, productID;
	public String path = null;
	byte reportNumber;
	private static final int BUFSIZE = 2048;
	public HIDDevice hid_dev;
	public HIDManager hid_mgr;
	public boolean is_opened;

	static {
		// Runs once when the class loads, so the native library is present before any HIDManager
		// call.
		System.loadLibrary("hidapi-jni");
	}

	public USBHIDdev(int _vid, int _pid, byte _reportNumber, String _path) {
		vendorID = _vid;
		productID = _pid;
		reportNumber = _reportNumber;
		is_opened = false;
		path = _path;
		hid_dev = null;

		try {
			// On IOException hid_mgr stays null, and open() then answers false.
			hid_mgr = HIDManager.getInstance();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws IOException {
		listDevices();

		USBHIDdev dev;

		// Passing a null path makes open() match by vendor and product ID, with report number 0 as
		// the first byte of every write.
		dev = new USBHIDdev(VENDOR_ID, 0x9502, (byte) 0x00, null);

		if (dev.open())
			dev.test();
		else
			System.err.println("HID device not opened!!");
	}

	public boolean open() {
		// A second call while already opened skips reopening and just returns true.
		if (!is_opened && hid_mgr != null) {
			try {
				if (path == null)
					hid_dev = hid_mgr.openById(vendorID, productID, null);
				else
					hid_dev = hid_mgr.openByPath(path);

				if (hid_dev == null)
					return false;
				else {
					is_opened = true;
					System.err.print("Manufacturer: "
							+ hid_dev.getManufacturerString() + "\n");
					System.err.print("Product: "
							+ hid_dev.getProductString() + "\n");
					System.err.print("Serial Number: "
							+ hid_dev.getSerialNumberString() + "\n");
				}
			} catch (HIDDeviceNotFoundException ne) {
			} catch (IOException ie) {
			}
		}

		// Both exceptions above are swallowed, so a failed open shows up only as false.
		return is_opened;
	}

	public void close() {
		try {
			if (hid_dev != null)
				hid_dev.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (hid_mgr != null)
			hid_mgr.release();
		System.gc();
		is_opened = false;
	}

	/**
	 * Strings over 32 characters are dropped without error. Shorter ones are padded with spaces,
	 * e.g. "abc" becomes 3 characters plus 29 spaces, then the leading report byte makes 33 bytes.
	 */
	private void send_max(String p) throws IOException, Exception {
		if (p.length() > 32)
			return;

		while (p.length() < 32) {
			p += " ";
		}

		// leading placeholder byte is replaced by the report number
		p = " " + p;

		byte sendBuf[] = p.getBytes();

		sendBuf[0] = reportNumber;
		try {
			int ret = hid_dev.write(sendBuf);

			// A return of 32 or 33 counts as success; -1 or any other count becomes an
			// IOException.
			if (ret == -1)
				throw new IOException("HID write error");
			else if ((ret != 32) && (ret != 33))
				throw new IOException("HID write error");
		} catch (IOException ie) {
			throw new IOException(ie);
		} catch (Exception se) {
			throw new IOException(se);
		}
	}

	/**
	 * Every failure from send_max reaches this method as an IOException, so the empty second catch
	 * never runs for it.
	 */
	public void send(String p) throws IOException, Exception {
		if (!is_opened)
			throw new IOException("HID device not opened!!");

		int todo = p.length();
		int max = 32;
		String p1 = p;

		try {
			// Splits into 32-character pieces: 70 characters go out as 32, 32, then 6 padded to
			// 32.
			while (todo > max) {
				send_max(p1.substring(0, max));
				p1 = p1.substring(max);
				todo -= max;
			}

			if (todo > 0)
				send_max(p1);
		} catch (IOException ie) {
			throw new IOException(ie);
		} catch (Exception se) {

		}
	}

	/**
	 * Writes the text unpadded after the report byte, then collects replies until a newline
	 * arrives or 50 ms pass. The result may be empty or lack a newline.
	 */
	public String sendInit(String p) throws IOException {
		String buf = "";
		int n;
		byte temp_buf[] = new byte[1028];

		p = " " + p;

		byte sendBuf[] = p.getBytes();

		sendBuf[0] = reportNumber;
		try {
			long start_time = System.currentTimeMillis();

			hid_dev.write(sendBuf);

			do {
				if ((System.currentTimeMillis() - start_time) >= 50)
					break;

				n = hid_dev.read(temp_buf);

				if (n > 0)
					buf += new String(temp_buf, "UTF-8").substring(0, n);
			} while (!buf.contains("\n"));

		} catch (IOException ie) {
			ie.printStackTrace();
			throw new IOException(ie);
		}

		return buf;
	}

	/**
	 * Loops forever: every 200 ms it sends a query, reads once, and prints at most one complete
	 * line per pass.
	 */
	public void test() {
		int n;
		byte temp_buf[] = new byte[256];
		String buf = "";

		while (true) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				send("@get humid internal\n");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				n = hid_dev.read(temp_buf);

				if (n > 0) {
					buf += new String(temp_buf, "UTF-8").substring(0, n);
					// Strips the NUL bytes that fill the unused part of each report.
					buf = buf.replace("\0", "");
				}

				if (buf.contains("\n")) {
					System.err.println(buf.substring(0, buf.indexOf('\n')));
					// Keeps the text after the newline so a partial next line carries over.
					buf = buf.substring(buf.indexOf('\n') + 1, buf.length());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void listDevices() {
		// Prints the path that System.loadLibrary searches for the native library.
		System.err.println(System.getProperty("java.library.path"));

		try {
			HIDManager mhid_mgr = HIDManager.getInstance();

			HIDDeviceInfo[] devs = mhid_mgr.listDevices();
			System.err.println("Devices:\n\n");

			// the library answers null, not an empty array, when no HID device is attached
			for (int i = 0; devs != null && i < devs.length; i++) {
				System.err.println(i + ".\t" + devs[i]);
				System.err
						.println("---------------------------------------------\n");
			}

			System.gc();

		} catch (IOException e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null; with no device attached, or on IOException, the list is empty or partial.
	 */
	public static List<HIDDeviceInfo> getlistDevices(int vendor_id,
			int product_id) {
		List<HIDDeviceInfo> dev_list = new ArrayList<HIDDeviceInfo>();

		try {
			HIDManager mhid_mgr = HIDManager.getInstance();

			HIDDeviceInfo[] devs = mhid_mgr.listDevices();

			// null when no HID device is attached
			for (int i = 0; devs != null && i < devs.length; i++)
				if (devs[i].getVendor_id() == vendor_id
						&& devs[i].getProduct_id() == product_id) {
					// Only entries matching both IDs exactly are kept.
					dev_list.add(devs[i]);
				}
		} catch (IOException e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		}

		return dev_list;
	}
}
