/*
 * Shows one image full-screen. The URL from the "thumbUrl" intent extra is handed to
 * ImageLoaderCache, which shows the launcher icon as a placeholder. If starting the load throws, a
 * preview_thumbnail_tips toast is shown and the screen stays open.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.ImageLoaderCache;

public class PreviewPicActivity extends Activity {

    private ImageView previewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pic_activity);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        String thumb = getIntent().getStringExtra("thumbUrl");
        try {
            ImageLoaderCache.getInstance().loader(thumb, previewImage, R.drawable.ic_launcher);
        } catch (Exception e) {
            Toast.makeText(PreviewPicActivity.this, getResources().getString(R.string.preview_thumbnail_tips), Toast.LENGTH_SHORT).show();
        }
    }
}
