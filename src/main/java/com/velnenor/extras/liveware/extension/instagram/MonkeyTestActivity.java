/*
 * Shows one screen whose only control is a large button that opens another activity of this
 * package by its explicit component name. onCreate puts the button made by createButton into a
 * vertical layout, and a click on the button calls startApp, which builds the component name from
 * the package and a class suffix.
 */
package com.velnenor.extras.liveware.extension.instagram;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

/**
 * Test activity with a single button that starts the preference activity.
 */
public class MonkeyTestActivity extends Activity 
{
	private static final String APP_PACKAGE = "com.velnenor.extras.liveware.extension.instagram";
	private static final String PREFERENCE_ACTIVITY_CLASS = ".InstagramPreferenceActivity";	
	private static final String BUTTON_TEXT = "InstagramPreferenceActivity";

    @Override
    public void onCreate(final Bundle savedInstanceState) 
    {	
        super.onCreate(savedInstanceState);
        setTitle(BUTTON_TEXT);
        
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        layout.addView(createButton(PREFERENCE_ACTIVITY_CLASS, BUTTON_TEXT));
        
        
        setContentView(layout);
}
    
    private View createButton(final String activityToStart, final String buttonText) 
    {
		final Button button = new Button(this);
		button.setText(buttonText);
		// The size is in density-independent units, so 25 scales with screen density rather than
		// being raw pixels.
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				// activityToStart is captured from the enclosing call, so each button created
				// launches the suffix it was built with.
				startApp(APP_PACKAGE, activityToStart);
			}
		});
		button.setLayoutParams(new LayoutParams(
		    LayoutParams.MATCH_PARENT,
		    LayoutParams.MATCH_PARENT));
		// setHeight fixes the text view at exactly 150 pixels, so the button's height stays at
		// that value even though the layout params ask it to match the parent.
		button.setHeight(150);
		return button;
	}
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }

	/** Starts the activity whose class name is the package name followed by the given suffix. */
	private void startApp(final String pkg, final String cls) 
	{
		final Intent intent = new Intent();
		// The class name is the package plus the suffix, so ".InstagramPreferenceActivity" becomes
		// "com.velnenor.extras.liveware.extension.instagram.InstagramPreferenceActivity".
		intent.setComponent(new ComponentName(pkg, pkg + cls));
		// If no activity with that component name is declared, startActivity throws
		// ActivityNotFoundException.
		startActivity(intent);
	}
}
