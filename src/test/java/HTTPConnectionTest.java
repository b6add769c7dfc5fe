/*
 * Runs HTTPConnection against a local HttpServer with four endpoints and records what it hands to
 * native code. The NativeSide shadow replaces HTTPConnection's four native callbacks. Response,
 * failure and finish calls are logged as strings in calls, and downloaded chunks are appended to
 * body, so tests can check both call order and exact bytes. Requests complete on other threads, so
 * each test polls with waitFor, which also idles the main looper before the assertions.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HTTPConnectionTest.NativeSide.class)
public class HTTPConnectionTest
{
	/** The game's native side: records what HTTPConnection hands back. */
	@Implements(className = "HTTPConnection")
	public static class NativeSide
	{
		/**
		 * The fields are static because the shadow methods are static; setUp clears both before
		 * each test.
		 */
		static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		static final ByteArrayOutputStream body = new ByteArrayOutputStream();

		@Implementation
		protected static void native_ResponseReceivedCallback(long conn, int code, long userData) { calls.add("response " + code + " " + userData); }

		@Implementation
		protected static void native_ConnectionFailedCallback(long conn, int errorType, long userData) { calls.add("failed " + errorType); }

		/**
		 * Writes only the first size bytes, because the buffer may be longer than the chunk.
		 */
		@Implementation
		protected static synchronized void native_ChunkDownloadedCallback(long conn, byte[] buffer, int size, long userData) { body.write(buffer, 0, size); }

		@Implementation
		protected static void native_ConnectionFinishedCallback(long conn, long userData) { calls.add("finished"); }
	}

	/**
	 * The (byte) cast wraps, giving 5000 bytes of a repeating 0 to 255 pattern, so a lost or
	 * reordered chunk fails the byte comparison.
	 */
	private final byte[] payload = new byte[5000];
	/**
	 * Holds the /slow handler until released, so a test can cancel while the response is open;
	 * tearDown releases it so the handler thread ends.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private final HTTPConnection http = new HTTPConnection();

	@Before
	public void setUp() throws Exception
	{
		NativeSide.calls.clear();
		NativeSide.body.reset();
		for (int i = 0; i < payload.length; i++) payload[i] = (byte)i;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/get", exchange -> {
			exchange.sendResponseHeaders(200, payload.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(payload); }
		});
		server.createContext("/echo", exchange -> {
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) { for (int b; (b = in.read()) != -1; ) received.write(b); }
			exchange.sendResponseHeaders(201, received.size());
			try (OutputStream out = exchange.getResponseBody()) { out.write(received.toByteArray()); }
		});
		server.createContext("/missing", exchange -> {
			exchange.sendResponseHeaders(404, 9);
			try (OutputStream out = exchange.getResponseBody()) { out.write("not found".getBytes("UTF-8")); }
		});
		server.createContext("/slow", exchange -> {
			// Length 0 means a chunked response: the headers go out at once, while the body waits
			// on the latch.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			try { release.await(5, TimeUnit.SECONDS); out.write(payload); out.close(); } catch (Exception e) {}
		});
		// A thread pool lets /slow block without stalling the other handlers.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		http.init();
	}

	@After
	public void tearDown() { release.countDown(); server.stop(0); }

	private HttpURLConnection open(String path) throws Exception
	{
		return (HttpURLConnection)new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls for up to about 5 seconds, then idles the main looper.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void responseAndChunksReachNativeThenFinished() throws Exception
	{
		// The last argument comes back as userData in the response callback, 7 here, and the body
		// argument is null for none.
		http.HTTPConnectionStart(open("/get"), null, 1, 7);
		waitFor(() -> NativeSide.calls.contains("finished"));
		assertEquals(java.util.Arrays.asList("response 200 7", "finished"), NativeSide.calls);
		assertArrayEquals(payload, NativeSide.body.toByteArray());

		NativeSide.calls.clear();
		NativeSide.body.reset();
		HttpURLConnection post = open("/echo");
		post.setRequestMethod("POST");
		http.HTTPConnectionStart(post, "score=42".getBytes("UTF-8"), 1, 8);
		waitFor(() -> NativeSide.calls.contains("finished"));
		assertEquals("response 201 8", NativeSide.calls.get(0));
		assertEquals("score=42", NativeSide.body.toString("UTF-8"));

		NativeSide.calls.clear();
		NativeSide.body.reset();
		http.HTTPConnectionStart(open("/missing"), null, 1, 12);
		// A 404 is still a response: its code and body reach native code followed by finished, not
		// a failure.
		waitFor(() -> NativeSide.calls.size() == 2);
		assertEquals(java.util.Arrays.asList("response 404 12", "finished"), NativeSide.calls);
		assertEquals("not found", NativeSide.body.toString("UTF-8"));
	}

	@Test
	public void refusedConnectionReachesNativeAsSocketError() throws Exception
	{
		int port;
		// Binding and closing a socket leaves a free port with nothing listening. The refused
		// connection is reported as failure type 1.
		try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
		http.HTTPConnectionStart((HttpURLConnection)new URL("http://127.0.0.1:" + port + "/").openConnection(), null, 1, 9);
		waitFor(() -> !NativeSide.calls.isEmpty());
		assertEquals(java.util.Arrays.asList("failed 1"), NativeSide.calls);
	}

	@Test
	public void ownCookieHeaderDropsStoredCookiesForThatAddress() throws Exception
	{
		CookieManager cookies = new CookieManager();
		CookieHandler.setDefault(cookies);
		HttpURLConnection connection = open("/get");
		URI address = connection.getURL().toURI();
		cookies.getCookieStore().add(address, new HttpCookie("session", "old"));
		// With its own Cookie header set, the start removes the stored cookies for that URI, so
		// the store is empty right after the call.
		connection.setRequestProperty("Cookie", "session=new");
		http.HTTPConnectionStart(connection, null, 1, 10);
		assertTrue(cookies.getCookieStore().get(address).isEmpty());
		waitFor(() -> NativeSide.calls.contains("finished"));
		// Restores the default so other tests run without a cookie handler.
		CookieHandler.setDefault(null);
	}

	@Test
	public void cancelAllStopsARunningRequestWithNoFurtherCallbacks() throws Exception
	{
		http.HTTPConnectionStart(open("/slow"), null, 1, 11);
		waitFor(() -> !NativeSide.calls.isEmpty());
		// Cancelling after the response callback but before the body is written leaves only that
		// one call, with no chunks and no finished.
		HTTPConnection.cancelAll();
		release.countDown();
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(java.util.Arrays.asList("response 200 11"), NativeSide.calls);
		assertEquals(0, NativeSide.body.size());
	}
}
