/*
 * Opens a system settings screen chosen by openSettings's type: SETTINGS_NETWORK opens wireless
 * settings and SETTINGS_LOCATION opens location sources. Any other value returns without starting
 * anything.
 */
import android.content.Intent;

import com.ideaworks3d.marmalade.LoaderActivity;

class OSUtils {
	public final static int SETTINGS_NETWORK = 0;
	public final static int SETTINGS_LOCATION = 1;

	public static void openSettings(int type) {
    	String action = null;
		
		switch(type) {
		case SETTINGS_NETWORK:
			action = android.provider.Settings.ACTION_WIRELESS_SETTINGS;
			break;
		case SETTINGS_LOCATION:
			action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
			break;
		default:
		    return;
		}
		
		Intent intent = new Intent(action);
		LoaderActivity.m_Activity.startActivity(intent);
	}
}
