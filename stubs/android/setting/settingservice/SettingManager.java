/*
 * Stand-in for the set-top box firmware's "setting" service, which the device itself provides
 * (getSystemService("setting")). It is no copy of the firmware: it answers what the code that
 * creates it gives. Compiled for the build and the tests only; the library's jar leaves it out.
 */
package android.setting.settingservice;

public class SettingManager {

	private final String mDevName;
	private final boolean mEthMagHWConnected;

	public SettingManager(String devName, boolean ethMagHWConnected) {
		mDevName = devName;
		mEthMagHWConnected = ethMagHWConnected;
	}

	public String getDevName() {
		return mDevName;
	}

	/** Whether the Ethernet cable is plugged in. */
	public boolean getEthMagHWConnected() {
		return mEthMagHWConnected;
	}
}
