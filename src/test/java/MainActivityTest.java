import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralato.engine.BaseLifecycleListener;
import com.dralato.engine.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static ImageView findSplash(MainActivity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
		{
			if (content.getChildAt(i) instanceof ImageView) return (ImageView)content.getChildAt(i);
		}
		return null;
	}

	@Test
	public void startShowsSplashAndHideRemovesIt()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(findSplash(activity));

		new splashscreen().HideSplashscreen();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(findSplash(activity));
	}
}
