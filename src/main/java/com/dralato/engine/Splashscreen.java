/*
 * Shows a full-screen splash image over the activity's content and later removes it. Both steps
 * run on the UI thread of MainActivity's static instance. The image is picked through a string
 * resource named "splash_screen_id", whose value names a drawable. Nothing is shown when either
 * resource is missing.
 */
package com.dralato.engine;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

public class Splashscreen
{
	/**
	 * Field initializers run before this body, so m_ShowSplash is already set when it is posted.
	 */
	Splashscreen(){MainActivity.GetInstance().runOnUiThread(m_ShowSplash);}
	void hideSplashscreen ()
	{
		// When called off the UI thread this is queued behind the earlier show runnable, so the
		// view exists by the time it runs.
		MainActivity.GetInstance().runOnUiThread(new Runnable(){
			@Override
			public void run ()
			{
				// Null when no splash was shown or it was already hidden, making repeated hides
				// harmless.
				if (m_ImageView != null)
				{
					m_ImageView.setVisibility(View.INVISIBLE);
					ViewGroup mainView = (ViewGroup)m_ImageView.getParent();
					if (mainView != null)
					{mainView.removeView(m_ImageView);}
					m_ImageView = null;
					}
				}
			});
		
		}

	private final Runnable m_ShowSplash = new Runnable()
	{
		@Override
		public void run ()
		{
			Activity activity = MainActivity.GetInstance();
			
			// getIdentifier returns 0 when no resource has that name, and then no view is created.
			int splashResId = activity.getResources().getIdentifier("splash_screen_id", "string", activity.getPackageName());
			if (splashResId != 0)
			{
				String splashName = activity.getResources().getString(splashResId);
				int splashImageResId = activity.getResources().getIdentifier(splashName, "drawable", activity.getPackageName());
				if (splashImageResId != 0)
				{
					Drawable splashDrawable = activity.getResources().getDrawable(splashImageResId);
					m_ImageView = new ImageView(activity); 
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					m_ImageView.setLayoutParams( params);
					
					m_ImageView.setBackgroundDrawable(splashDrawable);
					

					m_ImageView.setVisibility(View.VISIBLE);
					m_ImageView.setScaleType(ScaleType.FIT_START);
					m_ImageView.requestLayout();
					
					ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			        mlp.setMargins(0, 0, 0, 0);
					
					// addContentView places the image on top of the existing content instead of
					// replacing it.
					activity.addContentView(m_ImageView, mlp);
				}
			}
		}
	};
	
	private ImageView 	m_ImageView = null;
}
