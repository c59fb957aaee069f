package com.cybetec.client;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the 360° image whose server id comes in extra "image_id", as a flat picture.
 */
public class SphereActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sphere);

        Long imageId = (Long) getIntent().getSerializableExtra("image_id");
        ImageView image = findViewById(R.id.sphere_image);
        if (imageId != null) {
            Glide.with(this).load(ImageUrl.getImage(imageId, "large")).into(image);
        }
    }
}
