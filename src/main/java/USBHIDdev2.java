/*
 * Talks to one USB HID device through purejavahidapi, found by its path. open attaches two
 * listeners: input reports become UTF-8 strings in InQueue, which holds up to 128, and device
 * removal closes the handle. Output goes as 32-byte reports padded with spaces. send splits longer
 * text into such chunks, and sendInit sends one report and gathers replies for two seconds. main
 * and test run a polling demo that prints each reply line.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import io.github.jna4usb.purejavahidapi.DeviceRemovalListener;
import io.github.jna4usb.purejavahidapi.HidDevice;
import io.github.jna4usb.purejavahidapi.HidDeviceInfo;
import io.github.jna4usb.purejavahidapi.InputReportListener;
import io.github.jna4usb.purejavahidapi.PureJavaHidApi;

public class USBHIDdev2 {
	//Device Information
	private static final long READ_UPDATE_DELAY_MS = 100;
	static final int VENDOR_ID = 0x0483;
	static final int PRODUCT_ID = 0x5720;
	public int vendorID;
	public int productID;
	/**
	 * open matches this against each enumerated device's path; a null path makes open return
	 * false.
	 */
	public String path = null;  //hid_device_info derivative
	byte reportNumber;

	//Buffer
	private static final int BUFSIZE = 2048; //2k
	
	//Handles
	public HidDevice hid_dev;

	//Variables
	public boolean is_opened = false;// true: device is opened, false: device is not opened
	public BlockingQueue<String> InQueue = new ArrayBlockingQueue<String>(128);

	//Load native library
	static {
	    // Runs once when the class loads; if the native library cannot be found, loading the class
	    // fails with UnsatisfiedLinkError.
	    System.loadLibrary("hidapi-jni");
	}
	
	public USBHIDdev2(int vendor, int product, byte report,String id) {
		this.vendorID = vendor;
		this.productID = product;
		this.reportNumber = report;
	    this.is_opened = false;
		this.path = id;
		this.hid_dev = null;
	}

	public static void main(String[] args) throws IOException  {
		listDevices();
		List<HidDeviceInfo> dev_list = getlistDevices((short)VENDOR_ID,(short)0x9502);
		// The demo opens the first matching device with report number 0.
		USBHIDdev2 dev = new USBHIDdev2(VENDOR_ID,0x9502,(byte)0,dev_list.get(0).getPath());
		dev.open();
		
		dev.test();
	}

	public boolean open() {
		//open device
		if (this.is_opened == false) {
			try {
				if (this.path == null) {
					return false;
				}
				// Every device is checked, so if several share the path, the last one opened is
				// kept.
				for (HidDeviceInfo info : PureJavaHidApi.enumerateDevices()) {
					if (info.getPath().equals(this.path)) {
						this.hid_dev = PureJavaHidApi.openDevice(info);
					}
				}
				if (this.hid_dev == null) {
					return false;
				}
				this.hid_dev.setInputReportListener(new InputReportListener() {

					@Override
					public void onInputReport(HidDevice source, byte Id, byte[] data, int len) {
					    // When the queue is full, the report is dropped with a message rather than
					    // blocking the library's callback on put.
					    if(InQueue.remainingCapacity() > 0) {
							try {
								// The whole report buffer is decoded, so replies may carry
								// trailing NUL characters, which test strips.
								InQueue.put(new String(data, "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					    } else {
					        System.out.println("HID in-buffer full!");
					    }
					}
					
				});
				this.hid_dev.setDeviceRemovalListener(new DeviceRemovalListener() {

					@Override
					public void onDeviceRemoval(HidDevice arg0) {
						try {
							close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				});
				this.is_opened = true;
			} catch (IOException e) {
				this.is_opened = false;
			}
		}
		return this.is_opened;
	}

	public void close() throws IOException {
		if (this.is_opened == false) {
			throw new IOException("HID device is not opened!!");
		}
		else {
			try {
				// The flag is cleared before the handle is closed, so a failing close still leaves
				// the device marked closed, and a second close throws.
				this.is_opened = false;
				this.hid_dev.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e);
			}
		}
	}
	private void send_max(String packet) throws IOException,Exception {
	    //assumes that the size of packet to write is equivalent to the size of your report
	    //ignore if packet.length > 32
		if (packet.length() > 32) {
			return;
		}
		
		// pad with spaces up to the report size
	    while (packet.length() < 32) {
	    	packet = packet+" ";
	    }
	    byte sendBuf[] = packet.getBytes();

	    try {
	        // A return of 32 or 33 counts as success; any other value raises HID write error.
	        int ret = this.hid_dev.setOutputReport((byte) 0,sendBuf,32);
	        if((ret==-1) ||((ret!=32) && (ret!=33))) {
				throw new IOException("HID write error");
			}
	    } 
	    catch (Exception e2) {
			throw new Exception(e2);
	    }
	}
	public void send(String packet) throws IOException,Exception {
	    //send function for packets longer than the 32-byte report size
		if (this.is_opened == false) {
			throw new IOException("HID device is not opened!!");
		}
		// A 70-character packet goes out as two full 32-character reports, then 6 characters
		// padded to 32. A 64-character packet ends with an unpadded second report.
		int todo =packet.length();
		int max  = 32;
		String buf = packet;
		try {
			while (todo>max) {
				send_max(buf.substring(0,max));
				buf = buf.substring(max);
				todo -= max;
			} 
			if (todo>0) {
				//reached end!!
				send_max(buf);
			}
		}
		catch(IOException e1) {
			throw new IOException(e1);
		} catch (Exception e2) {
			throw new Exception(e2);
	    }
	}
	public String sendInit(String packet) throws IOException {
		if (this.is_opened == false) {
			throw new IOException("HID device is not opened!!");
		}
		String buf = "";
		
		try {
			long start_time = System.currentTimeMillis();
			// Only one report is sent, so a packet over 32 characters sends nothing and the method
			// just collects replies.
			send_max(packet);
			// collect replies for 2 seconds
			while (((System.currentTimeMillis()-start_time) < 2000)) {
				if (this.InQueue.isEmpty()== false) {
					buf = buf+this.InQueue.take();
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new IOException(e);
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
			throw new IOException(e2);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}

		return buf;
	}
	public void test() {
		String buf = "";

		while (true) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			try {
				send("@get humid internal\n");
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			// the input report listener queues the replies: print each complete line
			while (!InQueue.isEmpty()) {
				// NUL padding is removed from the whole buffer after each append.
				buf = buf + InQueue.poll();
				buf = buf.replace("\0", "");
			}
			// Complete lines are printed without their newline; a trailing partial line stays in
			// buf for the next round.
			while (buf.contains("\n")) {
				System.err.println(buf.substring(0, buf.indexOf('\n')));
				buf = buf.substring(buf.indexOf('\n') + 1);
			}
		}
	}
	public static void listDevices()  {
		List<HidDeviceInfo> devs = PureJavaHidApi.enumerateDevices();
		System.err.println("Devices:\n\n");
		for (int i = 0; i < devs.size(); i++) {
			HidDeviceInfo info = devs.get(i);
			System.err.println(i + ".\t" + String.format("%04x:%04x ", info.getVendorId(), info.getProductId())
					+ info.getManufacturerString() + " " + info.getProductString() + " " + info.getPath());
		}
	}
	/**
	 * Returns matches in enumeration order, or an empty list when none match or enumeration
	 * throws.
	 */
	public static List<HidDeviceInfo> getlistDevices(short vendor_id, short product_id)  {
	    List<HidDeviceInfo> attachedHidDevices = null;
		List<HidDeviceInfo> dev_list = new ArrayList<HidDeviceInfo>();
		try {
			attachedHidDevices = PureJavaHidApi.enumerateDevices();
			for (int i = 0; i < attachedHidDevices.size(); i++) {
				if ((attachedHidDevices.get(i).getVendorId() == vendor_id) && (attachedHidDevices.get(i).getProductId() == product_id)) {
					dev_list.add(attachedHidDevices.get(i));
				}
			}

		} catch (Exception e) {
			System.err.println(e.getMessage());
		    e.printStackTrace();
		}
		return dev_list;
	}
	
}
