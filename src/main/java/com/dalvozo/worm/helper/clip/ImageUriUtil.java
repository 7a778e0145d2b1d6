package com.dalvozo.worm.helper.clip;

import android.app.Activity;
import android.net.Uri;

import com.dalvozo.worm.core.config.AppConfig;
import com.dalvozo.worm.core.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image Uri into a path that can be read as a file.
 */
public class ImageUriUtil {

    /**
     * A path that can be read as a file: the path of a file Uri, or else a copy of the content in
     * the cache directory. Null when the content cannot be read.
     */
    public static String getRealPath(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every pick reuses this one cache file, so a path returned earlier then holds the newer
        // picture.
        File copy = FileUtil.ensureFile(AppConfig.cacheDir + "picked_image");
        // If openInputStream gives null, the read throws and the catch returns null.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
