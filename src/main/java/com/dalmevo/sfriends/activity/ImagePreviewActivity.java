/*
 * Shows one image full screen without a title bar and closes when the image is tapped. The image
 * comes either from an address passed to the image handler or from a local Uri set directly.
 */
package com.dalmevo.sfriends.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmevo.sfriends.R;
import com.dalmevo.sfriends.request.ImageHandler;

public class ImagePreviewActivity extends AppCompatActivity {

    ImageView imgPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_preview);

        imgPreview = (ImageView) findViewById(R.id.img_preview);
        imgPreview.setOnClickListener(v -> onBackPressed());

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // With no extras nothing is loaded. A missing "isUrl" key reads as false, so that case
            // takes the Uri path.
            if(bundle.getBoolean("isUrl")){
                ImageHandler.getInstance().loadPreview(getApplicationContext(), bundle.getString("imageUrl"), imgPreview);
            } else {
                Uri imageUri = (Uri) bundle.get("image");
                imgPreview.setImageURI(imageUri);
            }
        }
    }
}
