/*
 * Runs the library once on a simulated box and prints its host choices at three points: right
 * after init, after one failover on each of the HTTP and HTTPS lists, and after the remote update
 * has changed the service list.
 */
package com.sz.ead.app.hostdownloader;

import android.app.Application;
import android.setting.settingservice.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * What an app does with the library. Robolectric plays the set-top box, and the config server
 * stand-in (README) serves stubs/configserver/ on 127.0.0.1:18090, where assets/1.xml points.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The box's own "setting" service: its stand-in, Ethernet unplugged.
		((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
				.setSystemService("setting", new SettingManager("box", false));

		HostUtil.init(app);
		print("start");
		HostUtil.changeHttp();
		HostUtil.changeHttps();
		print("after failover");

		String services = HostUtil.getService();
		// Polls every 100 ms for at most 100 rounds, about 10 s, until getService differs from the
		// value read just before. If it never changes, the last print shows the same services.
		for (int i = 0; i < 100 && services.equals(HostUtil.getService()); i++) {
			Thread.sleep(100);
		}
		print("after remote update");
		HostUtil.uninit();
		Fixtures.clean(); // the box's saved files, so that the next run starts alike
	}

	private static void print(String state) {
		System.out.println(state + ": getHttp=" + HostUtil.getHttp() + " getHttps=" + HostUtil.getHttps()
				+ " getService=" + HostUtil.getService());
	}
}
