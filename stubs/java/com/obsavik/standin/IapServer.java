package com.obsavik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's purchase verification server, on a loopback port: gp_check answers
 * "0" (up), and gp_rest answers {"code":"c"} for every receipt, so it confirms no purchase.
 * IAPChecker finds it through the system property com.obsavik.iap.url.
 */
public final class IapServer
{
	private static HttpServer s_cServer = null;

	private IapServer()
	{
	}

	/** Starts the server on that loopback port (0 for a free one) and returns the port. */
	public static synchronized int start(int nPort) throws IOException
	{
		s_cServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		s_cServer.createContext("/gp_check", answer("0"));
		s_cServer.createContext("/gp_rest", answer("{\"code\":\"c\"}"));
		s_cServer.start();
		return s_cServer.getAddress().getPort();
	}

	public static synchronized void stop()
	{
		if (s_cServer != null) {
			s_cServer.stop(0);
			s_cServer = null;
		}
	}

	private static HttpHandler answer(final String szBody)
	{
		return new HttpHandler() {
			public void handle(HttpExchange cExchange) throws IOException {
				try (InputStream cIn = cExchange.getRequestBody()) {
					cIn.readAllBytes();
				}
				byte[] aBody = szBody.getBytes(StandardCharsets.UTF_8);
				cExchange.sendResponseHeaders(200, aBody.length);
				try (OutputStream cOut = cExchange.getResponseBody()) {
					cOut.write(aBody);
				}
			}
		};
	}
}
