/*
 * Runs a config server on 18090, starts without network, then simulates the network coming up
 * twice and follows the download, its 15-minute refresh and the stop. The served 2.xml names one
 * DownloadUrl, refresh.xml on the same server, so the hit counter tells each fetch apart. The test
 * rewrites refresh.xml between steps to turn the next refresh into a forced update.
 */
package com.sz.ead.app.hostdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 3 and 6: the remote update, started by the network coming up, its refresh, and stop. */
@RunWith(RobolectricTestRunner.class)
public class RemoteUpdateTest {

	@Before
	@After
	public void clean() {
		Fixtures.clean();
	}

	@Test
	public void networkStartsUpdateThenRefreshesUntilUninit() throws Exception {
		Map<String, String> configs = new HashMap<>();
		AtomicInteger hits = new AtomicInteger();
		String refresh = "http://127.0.0.1:18090/refresh.xml";
		configs.put("/2.xml", Fixtures.config(2, "0", Fixtures.hosts("sub"), refresh));
		// The refresh answers the same config at first, so it adds nothing new.
		configs.put("/refresh.xml", configs.get("/2.xml"));
		HttpServer server = Fixtures.serve(18090, configs, hits);
		try {
			Application app = Fixtures.start(false);
			shadowOf(Looper.getMainLooper()).idle();
			// No network at start, so nothing has been fetched.
			assertEquals(0, hits.get());

			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
			// Names do not resolve yet: nothing is fetched, and the next network change tries again.
			Field testUrl = HostUtil.class.getDeclaredField("mTestUrl");
			// HostUtil's private static mTestUrl is set by reflection to the name looked up before
			// fetching. Names under .invalid never resolve.
			testUrl.setAccessible(true);
			testUrl.set(null, "unresolved.invalid");
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
			assertEquals(0, hits.get());
			// This name resolves, so this step needs DNS on the machine running the test.
			testUrl.set(null, "www.baidu.com");
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Newer, not forced: saved as 2.xml, its hosts appended; then refreshed at once from its URLs.
			Fixtures.await(() -> hits.get() == 2);
			assertEquals(2, Fixtures.saved("2.xml").getVersion());
			assertEquals(1, Fixtures.saved("1.xml").getVersion());
			assertEquals("service1.example.com|service2.example.com|sub", HostUtil.getService());
			// Appending hosts leaves the current HTTP host where it was.
			assertEquals("http://host1.example.com", HostUtil.getHttp());

			// Forced and newer at the next refresh, 15 minutes on: it replaces 1.xml and all hosts.
			configs.put("/refresh.xml", Fixtures.config(3, "1", Fixtures.hosts("forced")));
			// Advances the main looper's clock by 15 minutes, so the refresh posted with that
			// delay runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
			Fixtures.await(() -> "forced".equals(HostUtil.getService()));
			assertEquals(3, hits.get());
			assertEquals(3, Fixtures.saved("1.xml").getVersion());
			assertNull(Fixtures.saved("2.xml"));
			assertEquals("http://forced", HostUtil.getHttp());
			assertEquals("https://forced", HostUtil.getHttps());

			HostUtil.uninit();
			// Thirty more minutes would run two more refreshes if any were still posted. The count
			// staying at 3 shows uninit removed them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
			Thread.sleep(300);
			assertEquals(3, hits.get());
			// uninit also unregisters every receiver that init registered.
			assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		} finally {
			server.stop(0);
		}
	}
}
