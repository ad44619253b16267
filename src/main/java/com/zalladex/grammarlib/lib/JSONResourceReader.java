package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON file from the app's assets and maps it with Gson.
 */
public class JSONResourceReader {

    private final String jsonString;

    public JSONResourceReader(Resources resources, String path, Context context) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((n = reader.read(buf)) != -1)
                sb.append(buf, 0, n);
            jsonString = sb.toString();
        } finally {
            in.close();
        }
    }

    public <T> T constructUsingGson(Class<T> type) {
        return new Gson().fromJson(jsonString, type);
    }
}
