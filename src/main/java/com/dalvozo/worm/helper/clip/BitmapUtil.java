/*
 * Image helpers used in sequence when preparing a picked photo: decodeSampled loads a file with
 * each side brought down to at most 2000 pixels, compressToFile rewrites it as JPEG with quality
 * stepped down toward 100 KB, readExifRotation turns the EXIF orientation into degrees, and
 * rotateImageFile rewrites a file rotated by that angle. configureOptions sits between the two
 * decodeFile passes of decodeSampled and decides both the sample size and whether the second pass
 * decodes pixels.
 */
package com.dalvozo.worm.helper.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    /**
     * Pixel limits read by configureOptions; the halving loop runs until both sides are at or
     * below them.
     */
    private static int maxWidth = 2000;
    private static int maxHeight = 2000;

    /**
     * Example: 4500x3000 halves to 2250x1500 with scale 2, and since 2250 still exceeds 2000 it
     * halves again to 1125x750 with scale 4, so inSampleSize becomes 4. Images already within the
     * limits keep the default sample size.
     */
    private static void configureOptions(BitmapFactory.Options options) {
        int w = options.outWidth;
        int h = options.outHeight;
        int scale = 1;
        if (w > maxWidth || h > maxHeight) {
            // Calculate scale ratio
            while (w > maxWidth || h > maxHeight) {
                w = w / 2;
                h = h / 2;
                scale = scale * 2;
            }
            options.inSampleSize = scale;
        }

        // BitmapFactory sets the bounds to -1 when it cannot read the file; leaving
        // inJustDecodeBounds true then makes the second decode return no bitmap instead of trying
        // a full decode.
        if (-1 != options.outWidth && -1 != options.outHeight) {
            options.inJustDecodeBounds = false;
        } else {
            options.inJustDecodeBounds = true;
        }
    }

    /**
     * Returns false for a null bitmap or file, or when any step throws.
     */
    public static boolean compressToFile(Bitmap bmp, File file) {
        if (bmp == null || file == null) {
            return false;
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            int options = 100;
            // Starting at quality 100, each pass lowers it by 10 while the output is above 100 KB.
            // Example: 350 KB at 100, 180 KB at 90, 95 KB at 80 stops at 80. The floor is 20,
            // after at most eight re-encodes; outputs up to 103423 bytes count as 100 KB and end
            // the loop.
            while (out.size() / 1024 > 100 && options > 20) {
                options -= 10;
                out.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, options, out);
            }

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(out.toByteArray());
                fos.flush();
            }
            out.reset();
            out.close();
            return true;
        } catch (Exception ex) {
            // getAbsolutePath always yields an absolute path, which FileRemover requires before it
            // deletes.
            FileRemover.deleteFileQuietly(file.getAbsolutePath());
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Two passes on the same options: bounds only, then pixels with the sample size from
     * configureOptions. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampled(String path) {
        Bitmap b = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        configureOptions(options);

        b = BitmapFactory.decodeFile(path, options);
        return b;
    }

    public static Bitmap createBlankBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Returns 0 for normal orientation, a missing tag, any mirrored orientation, or when the file
     * cannot be read.
     */
    public static int readExifRotation(String filePath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    // 旋转图片文件(根据角度)
    public static boolean rotateImageFile(String filePath, int angle) {
        // A zero angle counts as success and leaves the file untouched.
        if (angle == 0) {
            return true;
        }
        Matrix matrix = new Matrix();
        // With this matrix createBitmap swaps width and height for 90 and 270 degrees.
        matrix.postRotate(angle);
        Bitmap bitmap = null;
        Bitmap rotaBitmap = null;
        try {
            // The file is decoded at full resolution with no sampling, which is why out-of-memory
            // errors are caught separately.
            bitmap = BitmapFactory.decodeFile(filePath);
            rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // Overwrites the source file in place as a quality-100 JPEG.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                rotaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            return true;
        } catch (OutOfMemoryError er) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            // Any other error or throwable also reports false.
            return false;
        } finally {
            // The isRecycled checks keep the out-of-memory path, which already recycled the
            // source, from recycling it twice; both bitmaps are freed on every path.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (rotaBitmap != null && !rotaBitmap.isRecycled()) {
                rotaBitmap.recycle();
            }
        }
    }
}
