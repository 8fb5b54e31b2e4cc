/*
 * First starts HostUtil with an app whose assets lack 1.xml and checks that it does nothing. Then
 * it starts HostUtil normally from assets/1.xml and walks both host lists through failover before
 * stopping it.
 */
package com.sz.ead.app.hostdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2 and 6: start from the asset, host lookup with failover, stop. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	@After
	public void clean() {
		Fixtures.clean();
	}

	@Test
	public void startsFromTheAssetFailsOverAndStops() throws Exception {
		// An app without assets/1.xml starts nothing, and the network coming up does not crash it.
		Application app = Fixtures.device(false);
		// Swaps in the system's assets, which have no 1.xml.
		HostUtil.init(new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		});
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// With no config loaded, getHttp gives "" and nothing is saved.
		assertEquals("", HostUtil.getHttp());
		assertNull(Fixtures.saved("1.xml"));
		HostUtil.uninit();

		Fixtures.start(false);

		assertEquals("http://host1.example.com", HostUtil.getHttp());
		assertEquals("https://host1.example.com", HostUtil.getHttps());
		assertEquals("service1.example.com|service2.example.com", HostUtil.getService());
		// The asset is saved as 1.xml at start.
		assertEquals(1, Fixtures.saved("1.xml").getVersion());
		// The first broadcast sent has as its action the package name followed by ".packageName".
		assertEquals("com.sz.ead.app.hostdownloader.packageName", shadowOf(app).getBroadcastIntents().get(0).getAction());

		HostUtil.changeHttp();
		HostUtil.changeHttps();
		// Each list holds two hosts, so one change moves to host2 and the next wraps back to
		// host1.
		assertEquals("http://host2.example.com", HostUtil.getHttp());
		assertEquals("https://host2.example.com", HostUtil.getHttps());
		HostUtil.changeHttp();
		HostUtil.changeHttps();
		assertEquals("http://host1.example.com", HostUtil.getHttp());
		assertEquals("https://host1.example.com", HostUtil.getHttps());

		// init registers two receivers, and uninit must remove both.
		assertEquals(2, shadowOf(app).getRegisteredReceivers().size());
		HostUtil.uninit();
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}
}
