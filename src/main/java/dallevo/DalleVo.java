package dallevo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;

/**
 * Lists and opens HID devices through hid4java. An opened device reads its input reports on its
 * own thread and hands them to its InputReportListener; an unplugged one calls its
 * DeviceRemovalListener.
 */
public class DalleVo {
	private static HidServices services = null;
	private static List<Device> opened = new ArrayList<Device>();

	private static synchronized HidServices getServices() {
		if (services == null) {
			services = HidManager.getHidServices();
			services.addHidServicesListener(new HidServicesListener() {
				public void hidDeviceAttached(HidServicesEvent event) {
				}

				public void hidDeviceDetached(HidServicesEvent event) {
					for (Device device : new ArrayList<Device>(opened)) {
						if (device.hid.getPath().equals(event.getHidDevice().getPath())) {
							device.removed();
						}
					}
				}

				public void hidFailure(HidServicesEvent event) {
				}

				public void hidDataReceived(HidServicesEvent event) {
				}
			});
		}
		return services;
	}

	public static List<HidDeviceInfo> enumerateDevices() {
		List<HidDeviceInfo> list = new ArrayList<HidDeviceInfo>();
		for (org.hid4java.HidDevice hid : getServices().getAttachedHidDevices()) {
			list.add(new Device(hid));
		}
		return list;
	}

	public static HidDevice openDevice(String path) throws IOException {
		for (org.hid4java.HidDevice hid : getServices().getAttachedHidDevices()) {
			if (hid.getPath().equals(path)) {
				if (!hid.open()) {
					throw new IOException("can not open " + path + ": " + hid.getLastErrorMessage());
				}
				Device device = new Device(hid);
				opened.add(device);
				device.reader.start();
				return device;
			}
		}
		throw new IOException("no HID device at " + path);
	}

	private static class Device implements HidDevice, HidDeviceInfo {
		org.hid4java.HidDevice hid;
		InputReportListener inputReportListener = null;
		DeviceRemovalListener deviceRemovalListener = null;
		Thread reader = new Thread() {
			public void run() {
				byte[] data = new byte[64];
				while (hid.isOpen()) {
					int len = hid.read(data, 100);
					if (len > 0 && inputReportListener != null) {
						inputReportListener.onInputReport(Device.this, (byte) 0, data.clone(), len);
					}
				}
			}
		};

		Device(org.hid4java.HidDevice hid) {
			this.hid = hid;
		}

		void removed() {
			opened.remove(this);
			if (deviceRemovalListener != null) {
				deviceRemovalListener.onDeviceRemoval(this);
			}
		}

		public void setInputReportListener(InputReportListener listener) {
			inputReportListener = listener;
		}

		public int setOutputReport(byte reportID, byte[] data, int length) {
			return hid.write(data, length, reportID);
		}

		public int setFeatureReport(byte[] data, int length) {
			byte[] report = new byte[length];
			System.arraycopy(data, 0, report, 0, length);
			return hid.sendFeatureReport(report, (byte) 0);
		}

		public int getFeatureReport(byte[] data, int length) {
			return hid.getFeatureReport(data, (byte) 0);
		}

		public void setDeviceRemovalListener(DeviceRemovalListener listener) {
			deviceRemovalListener = listener;
		}

		public HidDeviceInfo getHidDeviceInfo() {
			return this;
		}

		public void close() {
			opened.remove(this);
			hid.close();
		}

		public String getPath() {
			return hid.getPath();
		}

		public short getVendorId() {
			return (short) hid.getVendorId();
		}

		public short getProductId() {
			return (short) hid.getProductId();
		}

		public short getReleaseNumber() {
			return (short) hid.getReleaseNumber();
		}

		public short getUsagePage() {
			return (short) hid.getUsagePage();
		}

		public String getManufacturerString() {
			return hid.getManufacturer();
		}

		public String getProductString() {
			return hid.getProduct();
		}

		public String getSerialNumberString() {
			return hid.getSerialNumber();
		}
	}
}
