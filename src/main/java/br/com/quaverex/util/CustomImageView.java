/*
 * Adds nothing to ImageView; the (Context, AttributeSet) constructor is the one layout inflation
 * calls.
 */
package br.com.quaverex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the image playback page, declared in its layout.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
