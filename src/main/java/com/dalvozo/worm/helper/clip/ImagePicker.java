/*
 * Runs picking an image from the camera or gallery, then preparing and uploading it. openGallery
 * and openCamera set the static awaitingResult flag and launch a system activity with request code
 * 101 or 100; the host Activity must forward onActivityResult to handleActivityResult, which
 * clears the flag and routes by request code. A picked image lands in tempImagePath, where
 * processPickedImage shrinks, recompresses and rotates it, then either opens ClipActivity with
 * code 102 or uploads. The clip result path is read from GamePrefs and uploaded, and the listener
 * receives the uploaded URL.
 */
package com.dalvozo.worm.helper.clip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dalvozo.worm.core.config.AppConfig;
import com.dalvozo.worm.core.util.FileUtil;
import com.dalvozo.worm.dialog.DialogManager;
import com.dalvozo.worm.upload.QiniuUploader;
import com.dalvozo.worm.helper.pref.GamePrefs;
import com.dalvozo.worm.module.game.util.ToastUtil;
import com.dalvozo.worm.module.login.LoginHelper;

import java.io.File;

// 图片选择器辅助类,启动相机和相册选择,并处理结果
public class ImagePicker {
    /**
     * Called only on upload success, with the URL from the upload callback; a failure shows a
     * toast instead.
     */
    public interface OnImageSelectedListener {
        public void onImageSelected(String url);
    }

    /**
     * One shared path holds both the camera output and the gallery copy, so each new pick
     * overwrites the last.
     */
    private static final String tempImagePath = AppConfig.cacheDir + "head_temp";
    /**
     * Set before each launch so that handleActivityResult ignores results from other requests.
     * Being static, it is shared by every activity that uses this class.
     */
    private static boolean awaitingResult = false; // 是否在等待结果

    // 打开相册
    public static void openGallery(Activity activity) {
        try {
            awaitingResult = true;
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 101 is routed to the gallery branch of handleActivityResult.
            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 101);
        } catch (Exception e) {
            ToastUtil.showToast("无法打开系统相册");
            e.printStackTrace();
        }
    }

    // 打开摄像头
    public static void openCamera(Activity activity) {
        try {
            awaitingResult = true;
            final String imagePath = tempImagePath;
            // The file must exist before its FileProvider URI is handed to the camera app, which
            // gets write access through the flag below.
            FileUtil.ensureFile(imagePath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // "output" is the key MediaStore.EXTRA_OUTPUT stands for; the authority must match a
            // FileProvider declared for the app, or getUriForFile throws and the failure toast is
            // shown.
            intent.putExtra("output", FileProvider.getUriForFile(activity, "com.dalvozo.worm.fileproviderxingxing", new File(imagePath)));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            activity.startActivityForResult(intent, 100);
        } catch (Exception e) {
            ToastUtil.showToast("打开系统相机失败");
            e.printStackTrace();
        }
    }

    // 处理已选中的图片
    private static void processPickedImage(Activity activity, boolean isCircle, int exifRotation, String path, OnImageSelectedListener listener) {
        // Order matters: the file is downsampled and recompressed in place first, so the rotation
        // then works on the smaller image and is less likely to run out of memory.
        try {
            Bitmap bitmap = BitmapUtil.decodeSampled(path);
            // Recompressing drops the EXIF data, which is why callers read the rotation angle
            // before calling this method.
            BitmapUtil.compressToFile(bitmap, new File(path));
            bitmap.recycle();

            // 根据角度,正转一下照片
            if (BitmapUtil.rotateImageFile(path, exifRotation)) {
                // isCircle selects the clipping step before upload; otherwise the rotated file is
                // uploaded directly.
                if (isCircle) {
                    awaitingResult = true; // 进入ClipActivity后,在自己的Activity类里要处理onActivityResult,所以要把等待标志传给它
                    Intent intent = new Intent(activity, ClipActivity.class);
                    intent.putExtra("image_path", path);
                    activity.startActivityForResult(intent, 102);
                } else {
                    uploadImage(activity, path, listener);
                }
            } else {
                ToastUtil.showToast("处理照片失败");
            }
        } catch (Throwable ex) {
            ToastUtil.showToast("处理照片失败");
        }
    }

    // Activity.onActivityResult()
    public static void handleActivityResult(Activity activity, boolean isCircle, int requestCode, int resultCode, Intent data, OnImageSelectedListener listener) {
        if (!awaitingResult) { // 如果是Activity内部其他的result,就应该不做处理
            return;
        }
        // Cleared before dispatch so a repeated callback is ignored; processPickedImage sets it
        // again when it opens ClipActivity.
        awaitingResult = false;
        switch (requestCode) {
            case 100: { // 相机
                if (resultCode == Activity.RESULT_OK) {
                    final String path = tempImagePath;
                    // The angle is read while the camera file still carries its EXIF data.
                    int angle = BitmapUtil.readExifRotation(path);
                    processPickedImage(activity, isCircle, angle, path, listener);
                }
                break;
            }
            case 101: { // 相册
                if (resultCode == Activity.RESULT_OK) {
                    // The angle comes from the original, and the image is copied into the temp
                    // path so that the in-place compression and rotation leave the source image
                    // unchanged.
                    String src = ImageUriUtil.getRealPath(activity, data.getData());
                    int angle = BitmapUtil.readExifRotation(src);
                    String destPath = tempImagePath;
                    // If the copy fails the result is dropped without any message.
                    if (FileUtil.copyFile(src, destPath)) {
                        processPickedImage(activity, isCircle, angle, destPath, listener);
                    }
                }
                break;
            }
            case 102: { // 剪切
                if (resultCode == Activity.RESULT_OK) {
                    // Uploads the path stored under "temp_clip_image"; if none is stored, the
                    // empty default string is passed as the file path.
                    uploadImage(activity, GamePrefs.getInstance().getString("temp_clip_image", ""), listener);
                }
                break;
            }
        }
    }

    /**
     * Shows a progress dialog, requests an upload token using the current uid and sid, and uploads
     * the file. Both callbacks dismiss the dialog, and only success notifies the listener.
     */
    private static void uploadImage(Context context, String filePath, final OnImageSelectedListener listener) {
        final DialogManager dialog = new DialogManager();
        dialog.showDialog(context, "正在上传...", false);
        QiniuUploader.getInstance().requestTokenAndUpload(LoginHelper.getOrCreateUid(), LoginHelper.getSid(), filePath, new QiniuUploader.UploadCallback() {
            @Override
            public void onSuccess(String key, String url) {
                dialog.dismissDialog();
                listener.onImageSelected(url);
            }

            @Override
            public void onFailure(String reason) {
                dialog.dismissDialog();
                ToastUtil.showToast("Upload failed");
            }
        });
    }
}
