/*
 * Runs a loopback HTTP server and drives GL2JNIActivity.WebSendRequest against it, checking both
 * sides of each exchange. The headers and body for each request id are placed in the
 * ShadowGL2JNILib maps before sending, where the activity reads them. The results come back
 * through the shadow's record of WebDoCallback, WebSetResponseData and the other Web* calls. A
 * test must call serve before stopServer runs after it.
 */
package com.talvirio.rolypolyputt;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WebTest extends ActivityTest
{
	// Each request the server got: method, path, X-Game and Content-Type headers, body
	final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	HttpServer server;

	String serve() throws Exception
	{
		// Port 0 lets the system pick a free port, which serve then reads back into the URL; a
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getFirst gives null for an absent header, so a missing X-Game or Content-Type shows
			// as the word null in the expected strings.
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Game")
					+ " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(exchange.getRequestBody().readAllBytes()));
			byte[] body = (exchange.getRequestURI().getPath().equals("/missing") ? "gone" : "reply").getBytes();
			exchange.getResponseHeaders().add("X-Reply", "yes");
			// The status follows the body chosen above: "gone" has 4 bytes and gives 404, while
			// "reply" has 5 bytes and gives 200.
			exchange.sendResponseHeaders(body.length == 4 ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	// Sends the request as the engine does, and waits for its completion
	void send(String url, String method, int id, String[][] headers, String body) throws Exception
	{
		ShadowGL2JNILib.requestHeaders.put(id, headers);
		ShadowGL2JNILib.requestData.put(id, body.getBytes());
		GL2JNIActivity.WebSendRequest(url, method, id);
		await("WebDoCallback", "[WebDoCallback, " + id + ", 2]");
	}

	String response(int id)
	{
		// Gives null when the activity never set response data for that id; the test relies on
		// this for id 5, which is sent without a wait.
		return ShadowGL2JNILib.record.stream().filter(call -> call[0].equals("WebSetResponseData") && call[1].equals(id))
				.map(call -> new String((byte[]) call[2])).findFirst().orElse(null);
	}

	@Test
	public void requestsCarryTheEnginesHeadersAndBodyAndAnswerIt() throws Exception
	{
		String url = serve();
		GL2JNIActivity.WebSendRequest(url + "/scores", "DELETE", 5);
		send(url + "/scores?hole=1", "GET", 1, new String[][] {{"X-Game", "putt"}}, "");
		send(url + "/scores", "POST", 2, new String[][] {{"X-Game", "putt"}}, "two");
		send(url + "/scores", "PUT", 3, new String[][] {{"Content-Type", "application/json"}}, "{\"score\":3}");
		send(url + "/missing", "GET", 4, new String[][] {}, "");
		// Nothing listens on port 1, so these fail with no response at all
		send("http://127.0.0.1:1/", "GET", 6, new String[][] {}, "");
		send("http://127.0.0.1:1/", "POST", 7, new String[][] {}, "");
		send("http://127.0.0.1:1/", "PUT", 8, new String[][] {}, "");

		// The POST reached the server with Content-Type Unknown, although the engine gave it only
		// an X-Game header.
		assertEquals("[GET /scores?hole=1 putt null , POST /scores putt Unknown two, PUT /scores null application/json {\"score\":3}, GET /missing null null ]",
				received.toString());
		assertEquals("reply reply reply gone null", response(1) + " " + response(2) + " " + response(3) + " " + response(4) + " " + response(5));
		// The server sent X-Reply, but its header map stores names with only the first letter
		// upper-case, so the activity passes on X-reply.
		assertTrue(log("WebAddResponseHeader").contains("[WebAddResponseHeader, 1, X-reply, yes]"));
		// The 5 is the length of "reply".
		assertTrue(log("WebSetBytesReceived").contains("[WebSetBytesReceived, 1, 5]"));
		// The regex drops single-digit ids' callbacks with status 1 or 3, leaving only the
		// status-2 ones; id 5 has none.
		assertEquals("[[WebDoCallback, 1, 2], [WebDoCallback, 2, 2], [WebDoCallback, 3, 2], [WebDoCallback, 4, 2], [WebDoCallback, 6, 2], [WebDoCallback, 7, 2], [WebDoCallback, 8, 2]]",
				log("WebDoCallback").replaceAll("\\[WebDoCallback, \\d, [13]\\], ", ""));
	}
}
