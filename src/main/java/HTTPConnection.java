/*
 * Runs HTTP requests on AsyncTask workers and streams results to native code through static
 * callbacks keyed by a native connection pointer and user data. HTTPConnectionStart clears stored
 * cookies when the request carries an explicit Cookie header, wraps the connection in a
 * ConnectionTask, adds it to the shared RunningTasks list and starts it. Each task sends any body
 * and reports the response code. It then pushes chunks until end of stream, which yields the
 * finished callback, or until an exception, which yields a failure callback with an error code.
 * Tasks leave RunningTasks when they complete or are cancelled.
 */
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Vector;

class HTTPConnection {
	private class ConnectionTask extends AsyncTask<Void,Void,Void>
	{
		/**
		 * errorType values sent to native_ConnectionFailedCallback. NoError is never sent by this
		 * class.
		 */
		private static final int HTTPConnectionErrorNoError = 0;
		private static final int HTTPConnectionErrorSocketError = 1;
		private static final int HTTPConnectionErrorTimeout = 2;
		private static final int HTTPConnectionErrorIO = 3;

		private HttpURLConnection m_Connection;
		private long    		  m_ConnGlobalPtr;
		private long              m_UserData;
		private byte[]            m_Body;
		private InputStream       m_Stream;

		public ConnectionTask(HttpURLConnection c, byte[] body, long connGlobalPtr, long userData)
		{
			m_Connection = c;
			m_ConnGlobalPtr = connGlobalPtr;
			m_UserData = userData;
			m_Body = body;
			m_Stream = null;
		}

		HttpURLConnection getConnection()
		{
			return m_Connection;
		}

		/**
		 * Closes only the response stream. The HttpURLConnection itself is disconnected only in
		 * onCancelled.
		 */
		private void disconnect() {
			if (null != m_Stream) {
				try {
					m_Stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					m_Stream = null;
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "doInBackground");

			final HttpURLConnection c = m_Connection;

			try {
				c.setDoInput(true);

				// The body has to be written before connect(), because output cannot be enabled on
				// a connection that is already open.
				if (null != m_Body)
				{
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(m_Body);
					out.flush();
					m_Body = null;
				}

				c.connect();

				int responseCode = c.getResponseCode();
				Log.d(TAG, "http response code: " + String.valueOf(responseCode));

				// Cancellation is checked after each blocking step, so a cancelled task makes no
				// further native calls.
				if (isCancelled()) {
					Log.d(TAG, "connection canceled...");
					return null;
				}

				native_ResponseReceivedCallback(m_ConnGlobalPtr, responseCode, m_UserData);

				// An error status (4xx or 5xx) has its body in the error stream; it is null otherwise.
				m_Stream = c.getErrorStream();
				if (null == m_Stream)
					m_Stream = c.getInputStream();

				// The buffer starts at 512 bytes. If available() reports more, for example 2000, a
				// 2000-byte buffer is made and exactly 2000 bytes are requested. If it reports 0,
				// the buffer drops back to 512 and a full 512 is requested, and that read blocks
				// until data or end of stream arrives.
				byte[] buf = new byte[512];
				BufferedInputStream rd = new BufferedInputStream(m_Stream);
				int dataSize = 512;
				int bytesRead = -1;

				while (!isCancelled()) {
					int bytesAvailable = rd.available();

					if (bytesAvailable <= 0)
					{
						Log.d(TAG, "can't estimate bytes available...");

						if (dataSize != 512)
						{
							buf = new byte[512];
							dataSize = 512;
						}
					}
					else if (bytesAvailable > dataSize)
					{
						buf = new byte[bytesAvailable];
						dataSize = bytesAvailable;
					}

					// read only what is available when known, otherwise fill the buffer
					int bytesToRead = bytesAvailable > 0 ? bytesAvailable : dataSize;

					Log.d(TAG, "recieving " + String.valueOf(bytesToRead) + " bytes");

					bytesRead = rd.read(buf, 0, bytesToRead);

					if (bytesRead == -1) {
						if (isCancelled()) {
							Log.d(TAG, "connection canceled...");
							return null;
						}

						native_ConnectionFinishedCallback(m_ConnGlobalPtr, m_UserData);
						return null;
					}

					if (isCancelled()) {
						Log.d(TAG, "connection canceled...");
						return null;
					}

					// buf is reused by later reads unless it is resized, so its contents hold only
					// for the duration of this call.
					native_ChunkDownloadedCallback(m_ConnGlobalPtr, buf, bytesRead, m_UserData);
				}

				// Reached only when the loop stops on cancellation, in which case no native
				// callback is made.
				Log.d(TAG, "connection canceled...");
			} catch (InterruptedIOException e) {
				Log.d(TAG, "failed: InterruptedIOException");

				if (isCancelled()) {
					Log.d(TAG, "connection canceled...");
					return null;
				}

				native_ConnectionFailedCallback(m_ConnGlobalPtr, HTTPConnectionErrorTimeout, m_UserData);
			} catch (SocketException e) {
				Log.d(TAG, "failed: SocketException");

				if (isCancelled()) {
					Log.d(TAG, "connection canceled...");
					return null;
				}

				native_ConnectionFailedCallback(m_ConnGlobalPtr, HTTPConnectionErrorSocketError, m_UserData);
			} catch (IOException e) {
				e.printStackTrace();

				if (isCancelled()) {
					Log.d(TAG, "connection canceled...");
					return null;
				}

				native_ConnectionFailedCallback(m_ConnGlobalPtr, HTTPConnectionErrorIO, m_UserData);
			} finally {
				// Runs on every path, including the early returns, so the response stream is
				// closed each time.
				disconnect();
			}

			return null;
		}

		/**
		 * Removes the task on cancellation, as onPostExecute does on completion, so RunningTasks
		 * holds only live tasks.
		 */
		@Override
		protected void onCancelled(Void result)
		{
			Log.d(TAG, "connection canceled");
			m_Connection.disconnect();
			RunningTasks.remove(this);
		}

		@Override
		protected void onPostExecute(Void result) {
			RunningTasks.remove(this);
		}
	}

	/**
	 * Static, so shared by every HTTPConnection. Vector synchronizes its individual calls.
	 */
	private static List<AsyncTask<Void,Void,Void>> RunningTasks = new Vector<AsyncTask<Void,Void,Void>>();

    public void HTTPConnectionStart(HttpURLConnection c, byte[] body, long connGlobalPtr, long userData) {
    	Log.d(TAG, "Connection started (" + c.getURL() + ")");

		// With an explicit Cookie header, cookies the default CookieManager stores for this URI
		// are removed, so only the given header's cookies are meant to be sent.
		if (null != c.getRequestProperty("Cookie") )
		{
			try {
				clearCookies(c.getURL().toURI());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

    	ConnectionTask connection = new ConnectionTask(c, body, connGlobalPtr, userData);
    	RunningTasks.add(connection);

    	// From Honeycomb on, execute() runs tasks one after another, so the thread pool executor
    	// is used to let requests run in parallel.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    		connection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	else
    		connection.execute();
    }

	private void clearCookies(URI address)
	{
		// Assumes any default handler is a CookieManager. When no handler is set, nothing is
		// cleared.
		CookieManager cookiemanager = (CookieManager) CookieHandler.getDefault();

		if (null != cookiemanager)
		{
			CookieStore cookie_store = cookiemanager.getCookieStore();

			for (HttpCookie cookie : cookie_store.get(address))
				cookie_store.remove(address, cookie);
		}
	}

    /**
     * Disables keep-alive only on API levels up to Froyo; on newer versions init does nothing.
     */
    public void init() {
    	if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO)
    		System.setProperty("http.keepAlive", "false");
    }

	public static void cancelAll()
	{
		Log.d(TAG, "canceling all connections...");

		// Iterating the Vector needs its lock, as tasks are added and removed on other threads.
		synchronized (RunningTasks) {
			for (AsyncTask<Void, Void, Void> connection : RunningTasks)
				connection.cancel(true);
		}
	}

	private static native void native_ResponseReceivedCallback(long connGlobalPtr, int responseCode, long userData);
	private static native void native_ConnectionFailedCallback(long connGlobalPtr, int errorType, long userData);
	private static native void native_ChunkDownloadedCallback(long connGlobalPtr, byte[] buffer, int bytesDownloaded, long userData);
	private static native void native_ConnectionFinishedCallback(long connGlobalPtr, long userData);

	private static final String TAG = "HTTPConnection";
}
