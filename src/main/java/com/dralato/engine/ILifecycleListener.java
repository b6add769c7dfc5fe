/*
 * Lists the activity lifecycle events that MainActivity forwards to each registered listener.
 * There is one method per Activity callback, and each takes the same arguments the activity
 * received.
 */
package com.dralato.engine;

import android.content.Intent;
import android.os.Bundle;

public interface ILifecycleListener {
	public void	activityOnCreate(Bundle savedInstanceState);
	public void	activityOnDestroy();
	public void	activityOnStart();
	public void	activityOnStop();
	public void	activityOnResume();
	public void	activityOnPause();
	public void activityOnActivityResult(int requestCode, int resultCode, Intent data);
	public void activityOnSaveInstanceState (Bundle outState);
}
