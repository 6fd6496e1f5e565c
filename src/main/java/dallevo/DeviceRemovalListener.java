package dallevo;

/**
 * Told when an opened HidDevice is unplugged.
 */
public interface DeviceRemovalListener {

	void onDeviceRemoval(HidDevice source);
}
