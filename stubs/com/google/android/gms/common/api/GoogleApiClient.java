// Stand-in for Google Play services' GoogleApiClient (a sign-in service; the generation of Play
// services this code uses is not served). connect() signs in with the device's first Google
// account; with none, the connection fails with SIGN_IN_REQUIRED and no resolution.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final Context m_Context;
		private ConnectionCallbacks m_Callbacks;
		private OnConnectionFailedListener m_FailedListener;

		public Builder(Context context) { m_Context = context; }

		/**
		 * API and scope are ignored here, while the real builder records them for the connection.
		 */
		public Builder addApi(String api) { return this; }

		public Builder addScope(String scope) { return this; }

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			m_Callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			m_FailedListener = listener;
			return this;
		}

		public GoogleApiClient build() { return new GoogleApiClient(this); }
	}

	private final Builder m_Builder;
	private Account m_Account;

	private GoogleApiClient(Builder builder) { m_Builder = builder; }

	/**
	 * Calls back at once on the calling thread; the real client connects in the background and
	 * calls back later.
	 */
	public void connect()
	{
		Account[] accounts = AccountManager.get(m_Builder.m_Context).getAccountsByType("com.google");
		if (accounts.length == 0)
		{
			m_Builder.m_FailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
			return;
		}
		m_Account = accounts[0];
		m_Builder.m_Callbacks.onConnected(null);
	}

	public void disconnect() { m_Account = null; }

	public boolean isConnected() { return m_Account != null; }

	public boolean isConnecting() { return false; }

	/** The signed-in account, or null while not connected. */
	public Account getAccount() { return m_Account; }
}
