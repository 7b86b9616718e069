/*
 * Runs the webapp from src/main/webapp in an embedded Jetty server and checks over HTTP that
 * requests get 301 redirects: other paths gain a /vco prefix with the query kept, and a leading
 * /vco/ is removed. One server serves all tests.
 */
package com.vmware.o11n.redirector;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RedirectToVcoTest {
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below.
		server = new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static void assertRedirect(String path, String location) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Otherwise the connection follows the 301 and reports the target's status.
		c.setInstanceFollowRedirects(false);
		assertEquals(301, c.getResponseCode());
		assertEquals(base + location, c.getHeaderField("Location"));
	}

	@Test
	public void addsPrefix() throws Exception {
		assertRedirect("/a/b?x=1", "/vco/a/b?x=1");
		// Only a whole /vco segment counts as the prefix.
		assertRedirect("/vcox", "/vco/vcox");
	}

	@Test
	public void removesPrefix() throws Exception {
		assertRedirect("/vco/a/b", "/a/b");
	}
}
