/*
 * Starts without network from a saved 2.xml, then mounts the USB volume three times with different
 * 3.xml files. After each broadcast it checks the saved files and the host lists.
 */
package com.sz.ead.app.hostdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4 on ACTION_MEDIA_MOUNTED, as the system sends it, with a saved 2.xml. */
@RunWith(RobolectricTestRunner.class)
public class MediaMountedTest {

	@Before
	@After
	public void clean() {
		Fixtures.clean();
	}

	private static void mountUsb(Application app, String xml) throws Exception {
		Fixtures.write(new File(Fixtures.USB, "3.xml"), xml, Fixtures.LOCAL_KEY);
		// The file must be written before the broadcast. idle then delivers the broadcast, on the
		// main looper, to the receiver init registered.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Fixtures.USB)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notForcedShiftsTheFilesThenForcedReplacesThem() throws Exception {
		Fixtures.write(new File(Fixtures.DIR, "2.xml"), Fixtures.config(2, "0", Fixtures.hosts("sub")), Fixtures.KEY);
		// Without network nothing is fetched, so only the files and the USB broadcasts change the
		// lists.
		Application app = Fixtures.start(false);
		Fixtures.mount(app, Fixtures.USB);

		// A 3.xml for another app's package is not taken.
		mountUsb(app, Fixtures.config(5, "1", Fixtures.hosts("other")).replace(Fixtures.PACKAGE, "com.other.app"));
		// Rejected for its package: both saved files and the asset's services are unchanged.
		assertEquals(1, Fixtures.saved("1.xml").getVersion());
		assertEquals(2, Fixtures.saved("2.xml").getVersion());
		assertEquals("service1.example.com|service2.example.com", HostUtil.getService());

		mountUsb(app, Fixtures.config(3, "0", Fixtures.hosts("usb")));
		// Not forced and newer: the old 2.xml moves to 1.xml and the USB config becomes 2.xml. The
		// lists are therefore sub then usb, and the current HTTP host is the first one.
		assertEquals(2, Fixtures.saved("1.xml").getVersion());
		assertEquals("http://sub", Fixtures.saved("1.xml").getHttp().get(0));
		assertEquals(3, Fixtures.saved("2.xml").getVersion());
		assertEquals("sub|usb", HostUtil.getService());
		assertEquals("http://sub", HostUtil.getHttp());

		mountUsb(app, Fixtures.config(4, "1", Fixtures.hosts("forced")));
		// Forced: it alone becomes 1.xml, 2.xml is removed, and only its hosts remain.
		assertEquals(4, Fixtures.saved("1.xml").getVersion());
		assertNull(Fixtures.saved("2.xml"));
		assertEquals("forced", HostUtil.getService());
		assertEquals("https://forced", HostUtil.getHttps());
		HostUtil.uninit();
	}
}
