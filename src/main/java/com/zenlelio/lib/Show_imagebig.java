/*
 * Full-screen view of the image file whose path comes in the "image" extra, drawn as the layout
 * background; a tap on it closes the screen. A missing path, or the img_additem.png placeholder,
 * closes the screen at once.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrero.main.R;

public class Show_imagebig extends Activity {
	Bitmap mBitmap = null;	
	String imagePath="";	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_big);
		imagePath = getIntent().getStringExtra("image");
		LinearLayout buttonImg = (LinearLayout)findViewById(R.id.image_big);
		buttonImg.setOnClickListener(new MainClick());		
		if(imagePath!=null && imagePath.indexOf("img_additem.png")<0){
			// Decodes the file at that path; as a background, the drawable is stretched to fill
			// the layout.
			BitmapDrawable d = new BitmapDrawable(imagePath);
			final LinearLayout lLayout = (LinearLayout) findViewById(R.id.image_big);
			lLayout.setBackgroundDrawable(d);
		}else finish();		
	}	
	@Override
	public void onResume() {
		super.onResume();
	}
    class MainClick implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
		    int id = v.getId();       Utilis.runVibrate(Show_imagebig.this);
	    	switch(id) {		    				    
		    	case R.id.image_big:finish();break;
	        }
	    }
    }
}
