/*
 * Shows the images of one timeline item as a full-screen, swipeable carousel, with a label giving
 * the photo count. The item arrives in the starting intent under AlarmClock.EXTRA_MESSAGE.
 * onCreate reads it before initGallery runs, because the page count, the count label and the image
 * listener all read its image list.
 */
package com.lanbevo.com.adelfia.Service;

import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

public class ImageGalleryActivity extends AppCompatActivity  {

    private CarouselView carouselView;
    private ItemTimeline it;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_gallery);
        this.getSupportActionBar().hide();
        // The extra must hold an ItemTimeline; if it is absent, it is null here and initGallery
        // fails on it.images.
        it = (ItemTimeline) getIntent().getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
        initGallery();
    }

    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            // The carousel calls this once per page; the URL is the shared base image URL followed
            // by the relative url of the image at that position.
            Picasso.get().load(Utility.mem().baseURLimage + it.images.get(position).url)
            .into(imageView);
        }
    };

    private void initGallery() {
        carouselView = (CarouselView) findViewById(R.id.sliderList);
        // The page count equals the image count, so the positions passed to the listener run from
        // 0 to size minus 1 and index it.images directly.
        carouselView.setPageCount(it.images.size());
        carouselView.setImageListener(imageListener);
        ((TextView) findViewById(R.id.txtTotFoto)).setText(it.images.size() + " " + Utility.mem().getLbl("FOTO"));
    }

}
