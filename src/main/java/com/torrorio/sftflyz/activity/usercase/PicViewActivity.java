/*
 * Shows an image file in a zoomable TouchImageView, taking its path from the "image" extra, and
 * closes when the fab button is pressed.
 */
package com.torrorio.sftflyz.activity.usercase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.torrorio.sftflyz.activity.R;
import com.torrorio.view.TouchImageView;

import java.io.File;

public class PicViewActivity extends Activity
{
	private ImageButton fab;
	private TouchImageView box_item_image;
	private String image="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_view);
		box_item_image=(TouchImageView) findViewById(R.id.box_item_image);
		fab=(ImageButton)findViewById(R.id.fab);
		image=getIntent().getStringExtra("image");
		File newFile = new File(image);
		// A missing or zero-length file is not decoded, so the view keeps whatever its layout
		// shows.
		if (newFile.exists() && newFile.length() > 0)
		{
			Drawable temp = Drawable.createFromPath(image);
			box_item_image.setImageDrawable(temp);
		}
		fab.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		box_item_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
			}
		});
	}
}
