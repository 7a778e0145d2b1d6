/*
 * Decodes image files at a reduced size and writes bitmaps to disk as JPEG. decodeSampledFile
 * reads only the image bounds first, lets calculateInSampleSize pick a power-of-two reduction,
 * then decodes the pixels. saveCompressed deletes the target, recreates it through
 * ensureFileExists, chooses a JPEG quality in memory and writes the bytes in one go.
 */
package com.dalvozo.worm.helper.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapFileHelper {

    /**
     * Needs outWidth and outHeight already filled by a bounds-only decode. Example: a 4000x3000
     * image with a 1000x1000 request gives halves 2000x1500; at 1 both exceed 1000 so the size
     * doubles to 2, then 750 is not above 1000, so it returns 2 and the decode is 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // When neither side exceeds the request, 1 is returned and the image decodes at full size.
        if (height > reqHeight || width > reqWidth) {
            // Testing half the size against the request keeps the result from shrinking either
            // side below what was asked for.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static void ensureFileExists(File file) {
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be decoded or memory runs out.
     */
    public static Bitmap decodeSampledFile(String imgPath, int reqWidth, int reqHeight) {
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        try {
            bmp = BitmapFactory.decodeFile(imgPath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // After an out-of-memory error the method still returns, with a null bitmap.
            System.gc();
        }
        return bmp;
    }

    /**
     * The boolean result of delete is ignored, so the caller cannot tell whether removal worked.
     */
    public static void deleteFile(File f) {
        try {
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Raises quality while the output stays small: 60 is tried first, then 70 if under 60 KB, then
     * 80 if still under. Example: 45 KB at 60 leads to 70; 58 KB there leads to 80, which is
     * written whatever its size.
     */
    public static boolean saveCompressed(Bitmap bmp, File file) {
        try {
            // Deleting first keeps old content from surviving in the target.
            deleteFile(file);
            ensureFileExists(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
            // Integer division means anything up to 61439 bytes counts as under 60 KB.
            if (out.size() / 1024 < 60) {
                out.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                if (out.size() / 1024 < 60) {
                    out.reset();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(out.toByteArray());
                fos.flush();
            }
            out.reset();
            out.close();
            return true;
        } catch (Exception ex) {
            // Any failure removes the partly written file and reports false.
            deleteFile(file);
            return false;
        }
    }
}
