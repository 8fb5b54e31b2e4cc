/*
 * Saves a 1.xml of version 5 before init, then checks that init keeps it and takes its hosts
 * instead of the asset's.
 */
package com.sz.ead.app.hostdownloader;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: a saved 1.xml of higher version than the asset stays in force. */
@RunWith(RobolectricTestRunner.class)
public class SavedConfigTest {

	@Before
	@After
	public void clean() {
		Fixtures.clean();
	}

	@Test
	public void savedHigherVersionStaysInForce() throws Exception {
		Fixtures.write(new File(Fixtures.DIR, "1.xml"), Fixtures.config(5, "0", Fixtures.hosts("saved")), Fixtures.KEY);

		Fixtures.start(false);

		assertEquals("http://saved", HostUtil.getHttp());
		assertEquals("https://saved", HostUtil.getHttps());
		assertEquals("saved", HostUtil.getService());
		// The asset, version 1, did not overwrite the saved file.
		assertEquals(5, Fixtures.saved("1.xml").getVersion());
		HostUtil.uninit();
	}
}
