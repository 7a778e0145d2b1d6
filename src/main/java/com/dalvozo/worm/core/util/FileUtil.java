/*
 * Reads, writes and copies files as UTF-8 text or raw bytes. Every name first goes through
 * resolve, so relative names land in the app's files directory and absolute ones, such as
 * AppConfig paths, are kept as they are. Writing and copying make the missing directories and the
 * target file through ensureFile before opening it. Failures are printed and returned as null or
 * false rather than thrown.
 */
package com.dalvozo.worm.core.util;

import com.dalvozo.worm.base.SkApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes files. A relative name, such as "user42/skin.a", lies in the app's files
 * directory; an absolute path is used as it is.
 */
public class FileUtil {

    private static File resolve(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(SkApplication.getInstance().getFilesDir(), name);
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFile(String name) {
        File file = resolve(name);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file's length at this moment. The loop keeps filling it
            // because one read may return fewer bytes, e.g. a 10-byte file read as 6 then 4. If
            // the stream ends early, the string takes only the bytes read.
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeFile(String name, String content) {
        File file = ensureFile(name);
        // FileOutputStream truncates the file, so earlier content is replaced, not appended to.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes the file's directory and the file, if they are missing.
     */
    public static File ensureFile(String name) {
        File file = resolve(name);
        file.getParentFile().mkdirs();
        try {
            // A failure here is only printed; the file is still returned, and the caller's open
            // then fails.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean copyFile(String from, String to) {
        // Resources open in order, so a missing source fails before ensureFile runs, and no target
        // file is made.
        try (InputStream in = new FileInputStream(resolve(from));
             OutputStream out = new FileOutputStream(ensureFile(to))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
