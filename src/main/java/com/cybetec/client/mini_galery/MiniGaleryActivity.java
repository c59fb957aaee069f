package com.cybetec.client.mini_galery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cybetec.client.R;
import com.cybetec.client.helper.UrlHelper;

/**
 * In-app viewer of a link: extra "subject_1" is the URL, "type" its UrlHelper.urlType (1001 plays
 * the YouTube video), "image_url" an optional picture shown above it.
 */
public class MiniGaleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_galery);

        String url = getIntent().getStringExtra("subject_1");
        String imageUrl = getIntent().getStringExtra("image_url");
        setTitle(url);

        ImageView image = findViewById(R.id.mini_galery_image);
        if (imageUrl != null) {
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageUrl).into(image);
        }

        if (getIntent().getIntExtra("type", 1000) == 1001) {
            url = "https://www.youtube.com/embed/" + UrlHelper.urltoYoutubeVideoId(url);
        }
        WebView web = findViewById(R.id.mini_galery_web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
    }
}
