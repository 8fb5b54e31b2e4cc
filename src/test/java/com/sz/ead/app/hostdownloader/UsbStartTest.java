/*
 * Puts a version 3 3.xml on the USB volume before init, then checks that init adopts it as 1.xml
 * with only its hosts.
 */
package com.sz.ead.app.hostdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4 at start: a newer 3.xml on a mounted USB volume, and no 2.xml, becomes the new 1.xml. */
@RunWith(RobolectricTestRunner.class)
public class UsbStartTest {

	@Before
	@After
	public void clean() {
		Fixtures.clean();
	}

	@Test
	public void newerUsbConfigAtStartBecomesMain() throws Exception {
		Fixtures.write(new File(Fixtures.USB, "3.xml"), Fixtures.config(3, "0", Fixtures.hosts("usb")), Fixtures.LOCAL_KEY);
		// Mounted before init, so the check at start finds it.
		Fixtures.mount(RuntimeEnvironment.getApplication(), Fixtures.USB);

		Fixtures.start(false);

		assertEquals("http://usb", HostUtil.getHttp());
		assertEquals("https://usb", HostUtil.getHttps());
		assertEquals("usb", HostUtil.getService());
		assertEquals(3, Fixtures.saved("1.xml").getVersion());
		// No 2.xml is made from the USB config.
		assertNull(Fixtures.saved("2.xml"));
		HostUtil.uninit();
	}
}
