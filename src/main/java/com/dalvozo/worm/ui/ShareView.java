/*
 * Builds and sends a score-sharing picture. On construction the panel inflates its layout and asks
 * ConfigApi for a share image URL. A non-empty URL is loaded through the shared ImageLoader with
 * up to three retries, and the result is kept in shareBitmap. When the share button is pressed,
 * shareImage draws that bitmap, or a bundled fallback picture, and the current score onto a
 * background, saves it as a file, and hands it to an ACTION_SEND chooser through a FileProvider
 * URI. setScore must run before sharing, because score is read only when the picture is composed.
 */
package com.dalvozo.worm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dalvozo.worm.R;
import com.dalvozo.worm.base.DialogContainerView;
import com.dalvozo.worm.core.config.AppConfig;
import com.dalvozo.worm.image.ImageLoaderUtil;
import com.dalvozo.worm.util.NetworkHelper;
import com.dalvozo.worm.manager.ConfigManager;
import com.dalvozo.worm.remote.request.api.ConfigApi;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.game.util.ToastUtil;
import com.dalvozo.worm.module.net.entity.UserShareInfo;
import com.dalvozo.worm.module.net.handler.ShareQrHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

@SuppressLint({"ViewConstructor"})
public class ShareView extends DialogContainerView {
    // Static, so every ShareView uses one loader and one option set: images are cached on disk but
    // not in memory, and no placeholder is set for empty or failed loads.
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    private static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnFail(null).cacheOnDisk(true)
            .cacheInMemory(false).build();
    // Counts failures per loader URL for the current load; the map is cleared on each new QR URL,
    // so retries start again from zero.
    private HashMap<String, Integer> failCounts = new HashMap<>();
    // Stays null until a load succeeds; shareImage then uses the bundled share picture instead.
    private Bitmap shareBitmap = null;
    private Context context;
    private int score = 0;
    private int shareType = 0;
    private UserShareInfo userShareInfo;

    public ShareView(Context context, int shareType) {
        super(context);
        this.context = context;
        this.shareType = shareType;
        initView();
    }

    private void getShareQrCodeInfo_XING() {
        ConfigApi.fetchConfig(new ShareQrHandler.ShareQrCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtil.showToast("Failed to load shared image");
            }

            @Override
            public void onSuccess(String shareQrUrl) {
                // An empty URL starts no load, which leaves shareBitmap null and the fallback
                // picture in use.
                if (!shareQrUrl.equals("")) {
                    ShareView.this.failCounts.clear();
                    ShareView.this.loadImageWithRetry(shareQrUrl, 3);
                }
            }
        });
    }


    // Each subscription starts the same QR fetch that initView runs; call simply forwards to
    // onSubscribe.
    private Observable getShareScoreBitmap() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            public void onSubscribe(Subscriber<? super Void> subscriber) {
                ShareView.this.getShareQrCodeInfo_XING();
            }

            @Override
            public void call(Subscriber<? super Void> subscriber) {
                onSubscribe(subscriber);
            }
        });
    }

    private void initView() {
        LayoutInflater.from(this.context).inflate(R.layout.xr, this);
        getShareQrCodeInfo_XING();
        findViewById(R.id.share_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareView.this.shareImage(ShareView.this.shareBitmap);
            }
        });
    }

    private void loadImageWithRetry(final String tmpURL, final int tryTimes) {
        String assetUrl = tmpURL;
        if (tmpURL.startsWith("file:///android_asset/")) {
            assetUrl = assetUrl.replace("file:///android_asset/", "");
            assetUrl = ImageDownloader.Scheme.ASSETS.wrap(assetUrl);
        } else if (tmpURL.startsWith("file://android_asset/")) {
            assetUrl = assetUrl.replace("file://android_asset/", "");
            assetUrl = ImageDownloader.Scheme.ASSETS.wrap(assetUrl);
        }
        imageLoader.loadImage(assetUrl, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String mLoadUrl, View view) {
            }

            @Override
            public void onLoadingComplete(String mLoadUrl, View view, Bitmap loadedImage) {
                ShareView.this.shareBitmap = loadedImage;
            }

            @Override
            public void onLoadingFailed(String mLoadUrl, View view, FailReason failReason) {
                // Without a network nothing is retried, and shareBitmap keeps its last value.
                if (NetworkHelper.isNetworkAvailable()) {
                    if (!ShareView.this.failCounts.containsKey(mLoadUrl)) {
                        ShareView.this.failCounts.put(mLoadUrl, 0);
                    }
                    // Counts are keyed by the URL the loader reports, which is the already
                    // rewritten one. With tryTimes 3, failures 1 to 3 store counts 1 to 3 and each
                    // starts another load; the fourth failure gives 4, which exceeds 3 and stops,
                    // so at most four attempts are made.
                    int failCount = ((Integer) ShareView.this.failCounts.get(mLoadUrl)).intValue() + 1;
                    if (failCount > tryTimes) {
                        if (failReason != null) {
                            return;
                        }
                        return;
                    }
                    ShareView.this.failCounts.put(mLoadUrl, failCount);
                    // The rewritten URL no longer starts with a file prefix, so this recursive
                    // call passes it through unchanged.
                    ShareView.this.loadImageWithRetry(mLoadUrl, tryTimes);
                }
            }

            @Override
            public void onLoadingStarted(String mLoadUrl, View view) {
            }
        });
    }

    private static Bitmap composeShareImage(int score, Bitmap gameBitmap) {
        Bitmap tmpBitmap = ImageLoaderUtil.loadBitmap(R.drawable.share_background);
        // The output takes the background's exact pixel size, and all positions below are in that
        // pixel space.
        Bitmap returnBitmap = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnBitmap);
        canvas.drawBitmap(tmpBitmap, 0.0f, 0.0f, null);
        // The game picture is scaled into a fixed 280 by 280 square whose top-left corner is at
        // (238, 523), whatever its own size.
        canvas.drawBitmap(gameBitmap, null, new Rect(238, 523, 518, 803), null);
        Paint p = new Paint();
        p.setColor(Color.parseColor("#ff5758"));
        p.setTextSize((float) DisplayUtil.dpToPx(40.0f));
        p.setTextAlign(Paint.Align.CENTER);
        // The score is centred horizontally, with its baseline at 490/1334 of the height using
        // integer division: a 1334 px tall canvas puts it at y 490, and a 667 px one at y 245.
        canvas.drawText("" + score, (float) (canvas.getWidth() / 2), (float) ((canvas.getHeight() * 490) / 1334), p);
        return returnBitmap;
    }

    private static String saveBitmap(Bitmap bm, String picName) {
        try {
            // A file with the same name is overwritten, so each share replaces the previous image.
            String path = AppConfig.imageDir + picName;
            File f = new File(path);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(f)) {
                // PNG is lossless, so Android ignores the quality value here.
                bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }
            // On an IO failure the empty string is returned instead; startShareIntent treats that
            // as no image and sends plain text.
            return f.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public void shareCurrentImage() {
        shareImage(this.shareBitmap);
    }

    public void startShareIntent(String title, String content, String imgPath) {
        Intent intent = new Intent("android.intent.action.SEND");
        // 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the FileProvider
        // URI.
        intent.addFlags(1);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain");
        } else {
            File file = new File(imgPath);
            // If a non-empty path names no existing file, neither a type nor a stream is set, and
            // only the subject and text extras go out.
            if (file.exists() && file.isFile()) {
                intent.setType("image/*");
                // The authority string must match a FileProvider declared by the app, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(this.context, "com.dalvozo.worm.fileproviderxingxing", file);
                intent.putExtra("android.intent.extra.STREAM", uri);
            }
        }
        intent.putExtra("android.intent.extra.SUBJECT", title);
        intent.putExtra("android.intent.extra.TEXT", content);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, added to the read grant above.
        intent.addFlags(268435456);
        this.context.startActivity(Intent.createChooser(intent, "Send to"));
    }

    public void shareImage(Bitmap shareShowPic) {
        String shareUrl = ConfigManager.getInstance().getShareUrl();
        String shareTitle = ConfigManager.getInstance().getShareTitle();
        // The share URL is appended directly after the share text, with no separator added here.
        String shareDetail = ConfigManager.getInstance().getShareText() + shareUrl;
        if (shareShowPic == null) {
            shareShowPic = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.share_picture, null);
        }
        Bitmap composedShareImage = composeShareImage(this.score, shareShowPic);
        startShareIntent(shareTitle, shareDetail, saveBitmap(composedShareImage, "shareImage_Game.jpg"));
    }

    public void setScore(int score2) {
        this.score = score2;
    }

    public void setUserShareInfo(UserShareInfo shareInfo) {
        this.userShareInfo = shareInfo;
    }
}
