/*
 * Shows the note screen with a back button and a FloatImage sized to full width and half the
 * screen height less 25dp. The image animates only between onResume and onPause, and its bitmap is
 * freed in onDestroy.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class NoteActivity extends Activity  
{
	FloatImage floatImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.note);	
		
		ImageView backBtn = (ImageView)this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}			
		});
		
		float density = getResources().getDisplayMetrics().density;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		// e.g. height 1920 at density 3 gives (1920 - 75) / 2 = 922.5, cast down to 922 px.
		float floatHeight = (screenHeight - 25 * density) / 2f;
				
		floatImage = (FloatImage)findViewById(R.id.main_top_image);
		floatImage.init(screenWidth, (int)floatHeight);
		
        RelativeLayout floatView = (RelativeLayout)findViewById(R.id.float_view);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				screenWidth, (int)floatHeight);
		floatView.setLayoutParams(lps);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
			
		floatImage.setAnimAble(false);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();		
					
		floatImage.setAnimAble(true);
	}
	
	@Override
    protected void onDestroy()
    {	
		super.onDestroy();
		
		floatImage.freeBitmap();
    }
}
