/*
 * Builds plain configs, writes them encrypted where HostUtil and LocalReader look for them, and
 * reads HostUtil's saved files back as HostItems. It also sets up the simulated device (setting
 * service, network, storage volumes), runs a local config server, and waits for background work
 * while running the main looper. Each test calls clean before and after, so files left by one run
 * do not change the next.
 */
package com.sz.ead.app.hostdownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.setting.settingservice.SettingManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.StorageVolumeBuilder;

/** What the tests share: configs and their files, the device's services, a config server. */
final class Fixtures {

	static final String PACKAGE = "com.sz.ead.app.hostdownloader";
	/**
	 * Folder where HostUtil keeps its saved 1.xml and 2.xml; saved and clean both use it.
	 */
	static final File DIR = new File("/sdcard/Android/data/" + PACKAGE);
	/**
	 * Mount point given to the simulated USB volume; DevicePath reports it as the USB path.
	 */
	static final File USB = new File("/storage/usb0");
	/** HostUtil's PRIVATE_KEY, which HttpDownloader decodes with too. */
	static final String KEY = "PLACEHOLDER_KEY0";
	/** LocalReader's PRIVATE_KEY, the key of 3.xml. */
	static final String LOCAL_KEY = "1234567890ABCDEF";

	/** A config whose services are the hosts, with http:// and https:// hosts of the same names. */
	static String config(int version, String forced, String[] hosts, String... urls) {
		StringBuilder services = new StringBuilder(), http = new StringBuilder(), https = new StringBuilder();
		for (String host : hosts) {
			services.append("<service>").append(host).append("</service>");
			http.append("<http>http://").append(host).append("</http>");
			https.append("<https>https://").append(host).append("</https>");
		}
		StringBuilder xml = new StringBuilder("<config><packagename>" + PACKAGE + "</packagename><version>"
				+ version + "</version><isForced>" + forced + "</isForced><services>" + services
				+ "</services><http1>" + http + "</http1><http2>" + https + "</http2><DownloadUrls>");
		for (String url : urls) {
			xml.append("<DownloadUrl>").append(url).append("</DownloadUrl>");
		}
		return xml.append("</DownloadUrls></config>").toString();
	}

	/**
	 * Lets a host list come before the trailing urls varargs of config.
	 */
	static String[] hosts(String... hosts) {
		return hosts;
	}

	static void write(File file, String xml, String key) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Pass KEY for files HostUtil saves and LOCAL_KEY for a 3.xml on USB. The file holds
			// one Base64 line with no newline.
			out.write(new TripleDESHelper(key).encode(xml).getBytes());
		}
	}

	/** The saved file of that name as HostUtil reads it, or null when there is none. */
	static HostItem saved(String name) throws IOException {
		File file = new File(DIR, name);
		if (!file.exists()) {
			return null;
		}
		// Trimmed, as HttpDownloader trims a downloaded body.
		String xml = new TripleDESHelper(KEY).decode(new String(Files.readAllBytes(file.toPath())).trim());
		return PullParse.parseHost(ByteBuffer.wrap(xml.getBytes()), PACKAGE);
	}

	/** HostUtil.init as the device starts it. */
	static Application start(boolean network) {
		Application app = device(network);
		HostUtil.init(app);
		return app;
	}

	/** The device: the "setting" service there, Ethernet unplugged. */
	static Application device(boolean network) {
		Application app = RuntimeEnvironment.getApplication();
		((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
				.setSystemService("setting", new SettingManager("box", false));
		// With network true, Robolectric's default ConnectivityManager state is left as it is.
		// False removes the active network, so init fetches nothing remotely.
		if (!network) {
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		return app;
	}

	static void mount(Application app, File path) {
		// The volume is mounted, and its name and description are the folder name, for example
		// usb0 for /storage/usb0.
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
				path.getName(), path, path.getName(), UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());
	}

	/** A config server on loopback: each path answers its config, encoded; every request is counted. */
	static HttpServer serve(int port, Map<String, String> configs, AtomicInteger hits) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Counts every request, including those that get 404.
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			String xml = configs.get(exchange.getRequestURI().getPath());
			byte[] body = xml == null ? new byte[0] : new TripleDESHelper(KEY).encode(xml).getBytes();
			// A length of -1 tells HttpServer there is no body, as for an unknown path; otherwise
			// the body has a fixed length.
			exchange.sendResponseHeaders(xml == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Waits up to 10 s for the download thread, running the main looper's messages meanwhile. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Runs 100 rounds of 100 ms. In each round, idle runs the main-looper messages that are
		// due, so anything the code posts there proceeds while the test thread waits.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never held.
		assertTrue(done.getAsBoolean());
	}

	/** Removes the saved files and USB folder, and the parent folders that only they needed. */
	static void clean() {
		for (File dir : new File[] { DIR, USB }) {
			File[] files = dir.listFiles();
			// Removes only direct entries, so a subfolder that is not empty stays and keeps its
			// parent from being deleted.
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			// Deletes the folder, then each parent in turn, and stops at the first delete that
			// fails. A delete fails at a missing folder or at any folder still holding other
			// entries, so with nothing else on the card this climbs from DIR up to /sdcard and
			// stops at /.
			for (File f = dir; f != null && f.delete(); f = f.getParentFile()) {
			}
		}
	}
}
