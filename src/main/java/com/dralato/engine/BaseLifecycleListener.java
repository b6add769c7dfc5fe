/*
 * Gives every ILifecycleListener callback an empty body, so a listener registered with
 * MainActivity can extend this class and override only the activity events it actually needs.
 */
package com.dralato.engine;

import android.content.Intent;
import android.os.Bundle;

public class BaseLifecycleListener implements ILifecycleListener
{

	@Override
	public void activityOnCreate(Bundle savedInstanceState) {
	}

	@Override
	public void activityOnDestroy() {
	}

	@Override
	public void activityOnStart() {
	}

	@Override
	public void activityOnStop() {
	}

	@Override
	public void activityOnResume() {
	}

	@Override
	public void activityOnPause() {
	}

	@Override
	public void activityOnActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void activityOnSaveInstanceState(Bundle outState) {
	}
	
}
