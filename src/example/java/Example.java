/*
 * Runs a single Robolectric test from a plain main method. JUnitCore runs the test, every
 * failure's stack trace is printed, and the exit code is 0 only when all tests pass. The test
 * starts MainActivity before it calls any extension, in the order the native side would use them.
 * It prints package facts, schedules a notification and reads its trigger time back from the
 * shadowed AlarmManager, asks for audio focus, and finally hides the splash.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.dralato.engine.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The project's one short example. Android (here Robolectric) launches MainActivity; the example
 * then does the part of the game's native side, which is not served: it creates a few extensions,
 * calls them as the native side does and prints what they give back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	public static void main(String[] args)
	{
		// runClasses collects failures instead of throwing them, so the loop below is the only
		// place they are shown.
		Result result = JUnitCore.runClasses(Example.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		// The exit code follows the result, so a calling shell can tell a failed run apart.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run()
	{
		// setup() takes the activity through create, start and resume, so the content view exists
		// before its children are counted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("MainActivity started, views over the content: " + content.getChildCount() + " (the splash)");

		apkutils apk = new apkutils();
		System.out.println("package " + apk.apkutilsPackageName() + ", version " + apk.apkutilsPackageVersionString()
				+ " (" + apk.apkutilsPackageVersionCode() + ")");
		System.out.println("device UID " + apk.apkutilsGetDeviceUID() + ", Android ID used: " + apk.apkutilsIsAndroidIDUsed());

		new notifications().notifications_push("welcome", "Welcome back", "Your fleet is ready", 30);
		AlarmManager alarms = activity.getSystemService(AlarmManager.class);
		// The trigger time is in epoch milliseconds. Adding 500 before the integer division rounds
		// to whole seconds: a trigger 29600 ms away gives (29600 + 500) / 1000 = 30 s instead of
		// 29.
		System.out.println("notification scheduled in " + (shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs()
				- System.currentTimeMillis() + 500) / 1000 + " s");

		// Only resume is overridden, so a granted focus is the only callback that prints.
		AudioStateListener audio = new AudioStateListener()
		{
			@Override
			public void resume() { System.out.println("native resume(): audio focus granted"); }
		};
		AudioStateListener.ask(audio);

		new splashscreen().HideSplashscreen();
		// Idling the main looper runs any work that the hide call posted there before the views
		// are counted again.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("splash hidden, views over the content: " + content.getChildCount());
	}
}
