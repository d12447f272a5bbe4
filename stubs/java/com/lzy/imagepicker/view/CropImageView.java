package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the image picker library's CropImageView; only its Style is used (no cropping here). */
public class CropImageView extends ImageView {

    public enum Style {RECTANGLE, CIRCLE}

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
