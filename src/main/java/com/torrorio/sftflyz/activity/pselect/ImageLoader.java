/*
 * Contract for drawing the image found at a file path into an ImageView.
 */
package com.torrorio.sftflyz.activity.pselect;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Context context, String path, ImageView imageView);

}
