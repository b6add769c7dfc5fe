/*
 * Drives the facebook extension through login, permissions, graph requests, web dialogs and
 * logout. The native callbacks are overridden so every session state, response, dialog result and
 * app-request string lands in fromNative, where last() finds the newest entry of a type. The
 * activity is launched with a view URI carrying request_ids and challenge_brag. Login is answered
 * by feeding a result back to the started login activity. Graph calls reach a local HttpServer
 * through a process-wide https handler, so the whole flow runs without a network.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dralato.engine.MainActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.LoginActivity;
import com.facebook.Request;
import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	private final List<Object> fromNative = new ArrayList<Object>();
	private MainActivity activity;
	private HttpServer graph;
	private final facebook fb = new facebook()
	{
		@Override void facebookSessionUpdated(FacebookSessionData state) { fromNative.add(state); }
		@Override void facebookRequestCompleted(FacebookResponse response) { fromNative.add(response); }
		@Override void facebookWebDialogFinished(FacebookWebDialogResult result) { fromNative.add(result); }
		@Override void facebookAppRequestReceived(String info) { fromNative.add(info); }
	};

	@Before
	public void setUp()
	{
		// The active session and application id are static in the SDK; clearing them keeps one
		// test's login from leaking into the next.
		Session.setActiveSession(null);
		com.facebook.Settings.setApplicationId(null);
		activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("fb1234://app?request_ids=12,34&challenge_brag=7"))).setup().get();
	}

	@After
	public void tearDown()
	{
		// Only tests that call playGraph have a server to stop; stopping with no delay frees its
		// port at once.
		if (graph != null) graph.stop(0);
	}

	private <T> T last(Class<T> type)
	{
		// Scans from the end so the most recent entry of the type wins, and returns null when
		// there is none.
		for (int i = fromNative.size() - 1; i >= 0; i--)
		{
			if (type.isInstance(fromNative.get(i))) return type.cast(fromNative.get(i));
		}
		return null;
	}

	/** Facebook's servers are not here: every https request goes to a local server that plays the graph's answers. */
	private void playGraph() throws IOException
	{
		// Port 0 lets the system pick a free port, which is read back below.
		graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		graph.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The path picks the answer: /me gives an object, /friends a JSON array, and anything
			// else a 400 with a graph error carrying code 100 and subcode 33.
			byte[] body = (path.endsWith("/me") ? "{\"id\":\"7\",\"name\":\"Ann\"}"
					: path.endsWith("/friends") ? "[{\"id\":\"1\"},{\"id\":\"2\"}]"
					: "{\"error\":{\"message\":\"No such field\",\"type\":\"GraphMethodException\",\"code\":100,\"error_subcode\":33}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(path.endsWith("/me") || path.endsWith("/friends") ? 200 : 400, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		graph.start();
		// The port travels through a system property because the handler factory below is
		// installed once per JVM and must find whichever server is current.
		System.setProperty("test.graph.port", String.valueOf(graph.getAddress().getPort()));
		try
		{
			// setURLStreamHandlerFactory can be called only once per JVM and throws an Error after
			// that. Catching it lets later tests reuse the first handler, which reads the current
			// port.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler()
			{
				@Override
				protected URLConnection openConnection(URL url) throws IOException
				{
					// getFile keeps the path and query while scheme, host and port are swapped, so
					// the SDK's https graph URLs reach the local server.
					return new URL("http", "127.0.0.1", Integer.getInteger("test.graph.port"), url.getFile()).openConnection();
				}
			});
		}
		catch (Error alreadySet) {}
	}

	private void waitForResponses(int count) throws InterruptedException
	{
		// Waits up to about 5 seconds, idling the main looper each round so callbacks posted there
		// can run.
		for (int i = 0; i < 500 && fromNative.stream().filter(o -> o instanceof facebook.FacebookResponse).count() < count; i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void loginStartsLoginScreenAndCancelReachesNativeAsLoginFailed()
	{
		fb.facebookStart("1234");
		// facebookStart reports the launch URI's query as JSON, with request_ids split on commas
		// into an array.
		assertEquals("{\"challenge_brag\":\"7\",\"request_ids\":[\"12\",\"34\"]}", last(String.class));
		fb.facebookLogin(new String[0]);
		ShadowLooper.idleMainLooper();
		// Login appears as a LoginActivity started for result, and the session is reported as
		// opening.
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(facebook.FacebookSessionState.FacebookSessionStateOpening.ordinal(), last(facebook.FacebookSessionData.class).State);

		// Cancelling the login screen closes the session as login failed, with the cancel
		// exception named in the message.
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		facebook.FacebookSessionData failed = last(facebook.FacebookSessionData.class);
		assertEquals(facebook.FacebookSessionState.FacebookSessionStateClosedLoginFailed.ordinal(), failed.State);
		assertTrue(failed.ErrorMessage.contains("FacebookOperationCanceledException"));
		assertNull(fb.facebookUploadPhotoRequest("/no/such/photo.png"));
	}

	@Test
	public void requestsBeforeAnyLoginOpenASessionInsteadOfCrashing()
	{
		fb.facebookStart("1234");
		// Permission requests and a graph send with no prior login do not throw; they start the
		// login screen instead.
		fb.facebookRequestReadPermissions(new String[] { "email" });
		fb.facebookRequestPublishPermissions(new String[] { "publish_actions" });
		fb.facebookSendRequest(fb.facebookGraphRequest("me", 1, new String[0]), 40);
		ShadowLooper.idleMainLooper();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(facebook.FacebookSessionState.FacebookSessionStateOpening.ordinal(), last(facebook.FacebookSessionData.class).State);
	}

	@Test
	public void queuedGraphRequestsAreSentOnceTheSessionOpens() throws Exception
	{
		playGraph();
		fb.facebookStart("1234");
		// Parameter values are parsed as JSON where possible: a string array stays an array, and
		// unparseable text like "[1," stays a plain string.
		Request parsed = fb.facebookGraphRequest("me", 0, new String[] { "ids", "[\"1\",\"2\"]", "bad", "[1," });
		assertArrayEquals(new String[] { "1", "2" }, parsed.getParameters().getStringArray("ids"));
		assertEquals("[1,", parsed.getParameters().getString("bad"));
		// The SDK streams every request, which the JDK's HttpURLConnection allows for POST alone.
		Request me = fb.facebookGraphRequest("me", 1, new String[] { "fields", "id,name" });
		assertEquals(HttpMethod.POST, me.getHttpMethod());
		assertEquals(HttpMethod.GET, parsed.getHttpMethod());
		// Method code 0 gives GET, 1 POST and 2 DELETE; an unknown code such as 5 falls back to
		// GET.
		assertEquals(HttpMethod.DELETE, fb.facebookGraphRequest("me", 2, new String[0]).getHttpMethod());
		assertEquals(HttpMethod.GET, fb.facebookGraphRequest("me", 5, new String[0]).getHttpMethod());

		fb.facebookLogin(new String[] { "email" });
		// These three are sent before the session opens, so they are held and go out only once the
		// login below completes.
		fb.facebookSendRequest(me, 41);
		fb.facebookSendRequest(fb.facebookGraphRequest("me/friends", 1, new String[0]), 42);
		fb.facebookSendRequest(fb.facebookGraphRequest("me/feed", 1, new String[0]), 43);
		ShadowLooper.idleMainLooper();
		Intent login = null;
		// Keeps the last started activity, the login screen, so it can be answered.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) login = started;
		// Builds the SDK's internal token result by reflection, because LoginActivity returns that
		// object in its result intent.
		Object result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.AuthorizationClient$Result"), "createTokenResult",
				ClassParameter.from(Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest"), null),
				ClassParameter.from(AccessToken.class, AccessToken.createFromExistingAccessToken("token", null, null,
						AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile"))));
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable)result));
		ShadowLooper.idleMainLooper();
		assertEquals(facebook.FacebookSessionState.FacebookSessionStateOpened.ordinal(), last(facebook.FacebookSessionData.class).State);
		assertEquals("token", last(facebook.FacebookSessionData.class).AuthToken);

		// Responses arrive from other threads, so the test waits for all three.
		waitForResponses(3);
		for (Object o : fromNative)
		{
			if (!(o instanceof facebook.FacebookResponse)) continue;
			facebook.FacebookResponse response = (facebook.FacebookResponse)o;
			if (response.UserData == 41)
			{
				assertFalse(response.HasError);
				assertEquals("SUCCESS", response.ErrorType);
				assertEquals("Ann", new JSONObject(response.JSONResponse).getString("name"));
			}
			else if (response.UserData == 42)
			{
				// A top-level JSON array comes back wrapped in an object under "array".
				assertEquals(2, new JSONObject(response.JSONResponse).getJSONArray("array").length());
			}
			else
			{
				// The feed request got the error answer, whose fields map one to one onto the
				// response.
				assertEquals(43, response.UserData);
				assertTrue(response.HasError);
				assertEquals(100, response.ErrorCode);
				assertEquals(33, response.ErrorSubCode);
				assertEquals("GraphMethodException", response.ErrorType);
				assertEquals("No such field", response.ErrorMessage);
			}
		}
		assertEquals(3, fromNative.stream().filter(o -> o instanceof facebook.FacebookResponse).count());

		// With a message parameter the call returns 0, and with none it returns 1. Cancelling the
		// dialog that is shown is then reported as canceled.
		assertEquals(0, fb.facebookShowWebDialog("apprequests", new String[] { "message", "Join me" }));
		assertEquals(1, fb.facebookShowWebDialog("apprequests", new String[0]));
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertEquals(facebook.FacebookWebDialogState.FacebookWebDialogStateCanceled.ordinal(), last(facebook.FacebookWebDialogResult.class).State);
		Bundle sent = new Bundle();
		sent.putString("request", "99");
		// onComplete maps a bundle with a request id to successful, with the bundle as JSON. An
		// empty bundle maps to canceled, a plain exception to failed, and a cancel exception to
		// canceled.
		fb.onComplete(sent, null);
		assertEquals(facebook.FacebookWebDialogState.FacebookWebDialogStateSuccessful.ordinal(), last(facebook.FacebookWebDialogResult.class).State);
		assertEquals("99", new JSONObject(last(facebook.FacebookWebDialogResult.class).Result).getString("request"));
		fb.onComplete(new Bundle(), null);
		assertEquals(facebook.FacebookWebDialogState.FacebookWebDialogStateCanceled.ordinal(), last(facebook.FacebookWebDialogResult.class).State);
		fb.onComplete(null, new FacebookException("network down"));
		assertEquals(facebook.FacebookWebDialogState.FacebookWebDialogStateFailed.ordinal(), last(facebook.FacebookWebDialogResult.class).State);
		fb.onComplete(null, new FacebookOperationCanceledException());
		assertEquals(facebook.FacebookWebDialogState.FacebookWebDialogStateCanceled.ordinal(), last(facebook.FacebookWebDialogResult.class).State);

		// Logout closes the session and reports it as closed.
		fb.facebookLogout();
		ShadowLooper.idleMainLooper();
		assertEquals(facebook.FacebookSessionState.FacebookSessionStateClosed.ordinal(), last(facebook.FacebookSessionData.class).State);
	}
}
