package dallevo;

/**
 * Identifies a device for matching and opening by path.
 */
public interface HidDeviceInfo {

	String getPath();

	short getVendorId();

	short getProductId();

	short getReleaseNumber();

	short getUsagePage();

	String getManufacturerString();

	String getProductString();

	String getSerialNumberString();
}
