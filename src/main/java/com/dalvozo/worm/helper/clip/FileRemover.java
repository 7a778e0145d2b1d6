/*
 * Deletes a file given by absolute path, either throwing on failure or reducing failure to a
 * boolean.
 */
package com.dalvozo.worm.helper.clip;

import java.io.File;

public class FileRemover {

    public static void deleteFileOrThrow(String fullPath) throws Exception {
        File file = new File(fullPath);
        // Relative paths are rejected before the filesystem is touched.
        if (!file.isAbsolute()) {
            throw new Exception("file is not valid -->" + fullPath);
        }

        // A file that does not exist counts as deleted.
        if (file.exists() && !file.delete()) {
            throw new Exception("delete file failed");
        }
    }

    /**
     * True when the file is gone or never existed; false for a relative path or a failed delete.
     */
    public static boolean deleteFileQuietly(String fullPath) {
        try {
            deleteFileOrThrow(fullPath);
            return true;
        } catch (Exception e) {
        }

        return false;
    }
}
