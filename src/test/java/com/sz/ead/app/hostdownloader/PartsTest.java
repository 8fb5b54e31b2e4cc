/*
 * Checks single parts without HostUtil: PullParse's package check and fields, HostItem's merge,
 * the 3DES round trip, HttpDownloader's null results, DevicePath's volume lookup and LocalReader's
 * file name. Each test builds what it needs itself, and only the volume test touches the simulated
 * storage.
 */
package com.sz.ead.app.hostdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The rules the jobs rest on, part by part. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static HostItem parse(String xml, String packageName) {
		return PullParse.parseHost(ByteBuffer.wrap(xml.getBytes()), packageName);
	}

	@Test
	public void parseHostRefusesAConfigForAnotherPackage() {
		String xml = Fixtures.config(2, "1", Fixtures.hosts("a", "b"), "http://u");
		// The packagename element must equal the package asked for, or parseHost gives null.
		assertNull(parse(xml, "com.other.app"));

		HostItem item = parse(xml, Fixtures.PACKAGE);
		assertEquals(2, item.getVersion());
		assertEquals("1", item.getForce());
		assertEquals(Arrays.asList("a", "b"), item.getService());
		assertEquals(Arrays.asList("https://a", "https://b"), item.getHttps());
		assertEquals(Arrays.asList("http://u"), item.getUrl());
	}

	@Test
	public void insertAddsOnlyMissingEntriesAndNothingToAnEmptyList() {
		HostItem item = parse(Fixtures.config(1, "0", Fixtures.hosts("a", "b")), Fixtures.PACKAGE);
		HostItem other = parse(Fixtures.config(1, "0", Fixtures.hosts("b", "c")), Fixtures.PACKAGE);
		item.insertHttp(other);
		assertEquals(Arrays.asList("http://a", "http://b", "http://c"), item.getHttp());

		HostItem empty = new HostItem();
		empty.setHttp(new ArrayList<String>());
		// An empty list stays empty, so insertHttp does not fill a list that has no entries.
		empty.insertHttp(other);
		assertTrue(empty.getHttp().isEmpty());
	}

	@Test
	public void tripleDesDecodeGivesBackWhatEncodeGaveUnderTheSameKeyOnly() {
		String xml = Fixtures.config(1, "0", Fixtures.hosts("a"));
		String text = new TripleDESHelper(Fixtures.KEY).encode(xml);
		// The ciphertext must not show the plain XML.
		assertFalse(text.contains("config"));
		assertEquals(xml, new TripleDESHelper(Fixtures.KEY).decode(text));
		// Only inequality is checked, since a wrong key gives "" or, rarely, garbled text.
		assertFalse(xml.equals(new TripleDESHelper(Fixtures.LOCAL_KEY).decode(text)));
	}

	@Test
	public void httpDownloaderGivesNullForAUrlThatFails() throws Exception {
		// Nothing listens on port 1, so the connection is refused and download gives null.
		assertNull(new HttpDownloader().download("http://127.0.0.1:1/2.xml"));

		// A page that is no config, such as a network's sign-in page
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] page = "<html>sign in</html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		// The page is read without error but does not decode under the key, so download still
		// gives null.
		assertNull(new HttpDownloader().download("http://127.0.0.1:" + server.getAddress().getPort() + "/2.xml"));
		server.stop(0);
	}

	@Test
	public void devicePathCountsOnlyListedMountedVolumesUsbFirst() {
		Application app = RuntimeEnvironment.getApplication();
		StorageManager storage = app.getSystemService(StorageManager.class);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb1", new File("/storage/usb1"), "USB",
				UserHandle.CURRENT, Environment.MEDIA_UNMOUNTED).build());
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb9", new File("/storage/usb9"), "USB",
				UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());
		// Neither volume counts: usb1 is not mounted, and /storage/usb9, though mounted, is not a
		// path DevicePath accepts.
		assertFalse(DevicePath.isUSBMounted(app));
		assertNull(DevicePath.getUSBPath(app));
		assertFalse(DevicePath.isExternalSdcardMounted(app));

		Fixtures.mount(app, new File("/mnt/extsd"));
		assertTrue(DevicePath.isExternalSdcardMounted(app));
		// A volume at /mnt/extsd is seen as the external SD card, and one at /storage/usb0 as the
		// USB volume.
		assertEquals("/mnt/extsd", DevicePath.getExternalSdcardPath(app));
		Fixtures.mount(app, Fixtures.USB);
		assertEquals("/storage/usb0", DevicePath.getUSBPath(app));
	}

	@Test
	public void localReaderReadsOnlyAFileNamed3Xml() throws Exception {
		File other = folder.newFile("2.xml");
		Files.write(other.toPath(), new TripleDESHelper(Fixtures.LOCAL_KEY).encode("<config/>").getBytes());
		// scanFile takes a folder and looks for a 3.xml in it; a file with another name gives
		// null.
		assertNull(LocalReader.scanFile(folder.getRoot().getPath()));

		assertTrue(other.renameTo(new File(folder.getRoot(), "3.xml")));
		// After the rename the file is found, and its text comes back decoded with LOCAL_KEY.
		assertEquals("<config/>", new String(LocalReader.scanFile(folder.getRoot().getPath()).array()));
	}
}
