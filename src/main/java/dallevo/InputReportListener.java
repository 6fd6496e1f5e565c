package dallevo;

/**
 * Receives the input reports of an opened HidDevice.
 */
public interface InputReportListener {

	void onInputReport(HidDevice source, byte Id, byte[] data, int len);
}
