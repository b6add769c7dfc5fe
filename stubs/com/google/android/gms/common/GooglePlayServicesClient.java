// Stand-in for Google Play services' GooglePlayServicesClient callbacks (the generation of Play
// services this code uses is not served).
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient
{
	interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onDisconnected();
	}

	interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}
}
