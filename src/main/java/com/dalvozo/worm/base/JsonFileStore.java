/*
 * Base for stores that keep one JSON object in a file whose path each subclass supplies; readJson
 * parses it and saveJson writes raw text back.
 */
package com.dalvozo.worm.base;

import android.text.TextUtils;

import com.dalvozo.worm.core.util.FileUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class JsonFileStore {

    public abstract String getFilePath();

    public JsonObject readJson() {
        try {
            String str = FileUtil.readFile(getFilePath());
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            return new JsonParser().parse(str).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveJson(String str) {
        FileUtil.writeFile(getFilePath(), str);
    }
}
