/*
 * Starts HostUtil without network before each test, then pushes an encoded config through
 * setHostItem and checks the 2.xml that results. After each test it stops HostUtil and removes
 * whatever any test could have written, including a file outside the data folder.
 */
package com.sz.ead.app.hostdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: a config pushed with setHostItem. */
@RunWith(RobolectricTestRunner.class)
public class SetHostItemTest {

	/**
	 * Sibling of the data folder: the package name "../x" turns DIR's path into
	 * /sdcard/Android/data/../x, which is this folder.
	 */
	private static final File OUTSIDE = new File("/sdcard/Android/x");

	@Before
	public void start() {
		Fixtures.clean();
		Fixtures.DIR.mkdirs();
		Fixtures.start(false);
	}

	@After
	public void stop() {
		HostUtil.uninit();
		new File(OUTSIDE, "2.xml").delete();
		OUTSIDE.delete();
		Fixtures.clean();
	}

	private static String push(int version, String[] hosts, String... urls) {
		// Encoded with KEY, as a downloaded config is, and never forced.
		return new TripleDESHelper(Fixtures.KEY).encode(Fixtures.config(version, "0", hosts, urls));
	}

	@Test
	public void newerPushIsSavedAsSubConfig() throws Exception {
		HostUtil.setHostItem(push(2, Fixtures.hosts("push")), Fixtures.PACKAGE);

		HostItem sub = Fixtures.saved("2.xml");
		assertEquals(2, sub.getVersion());
		assertEquals(Arrays.asList("http://push"), sub.getHttp());
	}

	@Test
	public void sameVersionPushMergesWithoutDuplicates() throws Exception {
		Fixtures.write(new File(Fixtures.DIR, "2.xml"),
				Fixtures.config(2, "0", Fixtures.hosts("a", "b"), "http://u1"), Fixtures.KEY);

		// Same version as the saved 2.xml, so the lists are merged without repeats. Services a,b
		// with b,c give a,b,c, and URLs u1 with u1,u2 give u1,u2.
		HostUtil.setHostItem(push(2, Fixtures.hosts("b", "c"), "http://u1", "http://u2"), Fixtures.PACKAGE);

		HostItem sub = Fixtures.saved("2.xml");
		assertEquals(2, sub.getVersion());
		assertEquals(Arrays.asList("a", "b", "c"), sub.getService());
		assertEquals(Arrays.asList("http://a", "http://b", "http://c"), sub.getHttp());
		assertEquals(Arrays.asList("https://a", "https://b", "https://c"), sub.getHttps());
		assertEquals(Arrays.asList("http://u1", "http://u2"), sub.getUrl());
	}

	@Test
	public void packageOutsideTheDataFolderWritesNothing() throws Exception {
		OUTSIDE.mkdirs();

		HostUtil.setHostItem(push(2, Fixtures.hosts("push")), "../x");

		// Nothing is written outside the data folder, nor into the package's own folder.
		assertFalse(new File(OUTSIDE, "2.xml").exists());
		assertNull(Fixtures.saved("2.xml"));
	}
}
