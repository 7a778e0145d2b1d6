/*
 * Puts text on the system clipboard as a plain-text clip with no label; null content is stored as
 * an empty string.
 */
package com.dalvozo.worm.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ClipboardHelper {

    public static void copyToClipboard(@NonNull Context context, @Nullable String content) {
        String newContent = content != null ? content : "";
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, newContent);
        clipboardManager.setPrimaryClip(clipData);
    }

}
