package dallevo;

public interface HidDevice {

	/**
	 * Input reports arrive through this listener, not by polling.
	 */
	void setInputReportListener(InputReportListener listener);

	/**
	 * Report ID is passed apart from data.
	 */
	int setOutputReport(byte reportID, byte[] data, int length);

	int setFeatureReport(byte[] data, int length);

	int getFeatureReport(byte[] data, int length);

	void setDeviceRemovalListener(DeviceRemovalListener listener);

	HidDeviceInfo getHidDeviceInfo();

	void close();

}
