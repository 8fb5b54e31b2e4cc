/*
 * Serves only /2.xml on port 18091, starts with a network, and checks that the hosts of that
 * config are appended exactly once and then take part in HTTP failover.
 */
package com.sz.ead.app.hostdownloader;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the first DownloadUrl fails, the next one answers; its hosts are appended once. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUrlFailoverTest {

	@Before
	@After
	public void clean() {
		Fixtures.clean();
	}

	@Test
	public void failingFirstUrlFallsToTheNext() throws Exception {
		HttpServer server = Fixtures.serve(18091,
				Collections.singletonMap("/2.xml", Fixtures.config(2, "0", Fixtures.hosts("sub"))), new AtomicInteger());
		try {
			Fixtures.start(true);
			Fixtures.await(() -> HostUtil.getService().contains("sub"));
			// Gives any further append time to happen, so a duplicated "sub" would show in the
			// next check.
			Thread.sleep(300);
			assertEquals("service1.example.com|service2.example.com|sub", HostUtil.getService());
			assertEquals(2, Fixtures.saved("2.xml").getVersion());
			// The HTTP list is now host1, host2, sub and starts at host1. Two changes reach sub,
			// and a third wraps back to host1.
			HostUtil.changeHttp();
			HostUtil.changeHttp();
			assertEquals("http://sub", HostUtil.getHttp());
			HostUtil.changeHttp();
			assertEquals("http://host1.example.com", HostUtil.getHttp());
			HostUtil.uninit();
		} finally {
			server.stop(0);
		}
	}
}
