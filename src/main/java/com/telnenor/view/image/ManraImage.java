/*
 * Compound image view that inflates R.layout.manra_image into itself and shows one picture twice:
 * a blurred, center-cropped copy behind and a cross-faded sharp copy in front.
 */
package com.telnenor.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.telnenor.view.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ManraImage extends RelativeLayout {

    ImageView image_view;
    ImageView background;

    public ManraImage(Context context) {
        super(context);
        init();
    }

    public ManraImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ManraImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so both child views are found before setImage uses them.
     */
    public void init (){
        inflate(getContext(), R.layout.manra_image, this);
        image_view = findViewById(R.id.image_view);
        background = findViewById(R.id.background);
    }


    public void setImage(Image image){
        // The small variant is blurred with radius 25 for the background, while the middle variant
        // fills the front view.
        Glide.with(getContext()).load(image.getSmall()).centerCrop().bitmapTransform(new BlurTransformation(getContext(), 25))
                .into(background);
        Glide.with(getContext()).load(image.getMiddle()).crossFade().into(image_view);
    }
}
