/*
 * Shows the picture named by the image_path intent extra inside a clip layout. Cancel closes with
 * no result. Confirm crops the framed region, saves it to a fixed temp file, records that path in
 * GamePrefs and returns it as the clip_path extra with RESULT_OK. Subclasses can override the two
 * padding getters to change the crop frame.
 */
package com.dalvozo.worm.helper.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.core.config.AppConfig;
import com.dalvozo.worm.helper.pref.GamePrefs;

import java.io.File;

public class ClipActivity extends Activity {
    public static final String CLASS_NAME = ClipActivity.class.getName();

    private ClipImageLayout clipLayout;
    private ImageView backButton;
    private TextView confirmButton;

    private String saveTempImage(Bitmap bitmap) {
        // Each confirm overwrites the same file under AppConfig.tempDir, so a caller must use the
        // returned path before the next clip.
        String tempPath = AppConfig.tempDir + "temp_head_image.a";
        File tempFile = new File(tempPath);
        BitmapFileHelper.saveCompressed(bitmap, tempFile);
        // The bitmap is recycled once saved and must not be used afterwards.
        bitmap.recycle();
        return tempPath;
    }

    /**
     * -1 keeps the layout's default padding; a subclass returns another value, in dp, to override
     * it.
     */
    public int getHorizontalPadding() {
        return -1;
    }

    public int getSquarePadding() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        clipLayout = findViewById(R.id.clay_clip);
        clipLayout.setImage(getIntent().getStringExtra("image_path"));
        // Square padding is applied after horizontal padding, so when both are overridden the
        // square frame wins.
        if (getHorizontalPadding() != -1) {
            clipLayout.setHorizontalPadding(getHorizontalPadding());
        }
        if (getSquarePadding() != -1) {
            clipLayout.setSquarePadding(getSquarePadding());
        }
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.back_button);
        confirmButton = findViewById(R.id.confirm_button);
        backButton.setOnClickListener(new CancelClickListener());
        confirmButton.setOnClickListener(new ConfirmClickListener());
    }

    class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bitmap clipBitmap = clipLayout.getClipBitmap();
            String path = saveTempImage(clipBitmap);
            GamePrefs.getInstance().putString("temp_clip_image", path);
            Intent intent = new Intent();
            intent.putExtra("clip_path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
