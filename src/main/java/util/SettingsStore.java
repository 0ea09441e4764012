/*
 * Static helpers: a line-based key=value file store plus small view and theme lookups. getString
 * and putString both read the whole file through readLines, which turns a missing or unreadable
 * file into an empty list. Both match keys with isKey, and putString writes the whole list back in
 * UTF-8.
 */
package util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class SettingsStore {
    // key=value 配置文件（allador.ini、sid.ini）
    public static String getString(String path, String key, String defaultValue) {
        for (String line : readLines(path)) {
            if (isKey(line, key)) {
                return line.substring(line.indexOf('=') + 1).trim();
            }
        }
        return defaultValue;
    }

    // 写入 key，保留文件中的其他 key
    public static void putString(String path, String key, String value) {
        List<String> lines = readLines(path);
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            if (isKey(lines.get(i), key)) {
                // Every line with the key is replaced, not just the first; lines without '=' and
                // lines with other keys are written back unchanged.
                lines.set(i, key + "=" + value);
                found = true;
            }
        }
        if (!found) {
            lines.add(key + "=" + value);
        }
        File file = new File(path);
        try {
            // Creates the parent folders first, so the first write to a new ini path can succeed;
            // a write failure is only printed and never reaches the caller.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isKey(String line, String key) {
        int eq = line.indexOf('=');
        // eq > 0 rejects lines with no '=' and lines that start with '='; only the trimmed text
        // before the first '=' is compared.
        return eq > 0 && line.substring(0, eq).trim().equals(key);
    }

    private static List<String> readLines(String path) {
        try {
            return new ArrayList<>(Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    // 只在子 View 中查找
    public static View findChildViewById(View view, int id) {
        // The view passed in is never matched itself: a plain View gives null, and a group
        // searches each child's subtree in order and returns the first hit.
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void requireNonNullValue(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        // resolveAttribute follows references because of the true flag, and only a boolean-typed
        // result counts; any other type falls back to defaultValue.
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }

    public static int resolveInt(Context context, int attr, int defaultValue) {
        TypedValue value = new TypedValue();
        // Every type from TYPE_FIRST_INT to TYPE_LAST_INT is taken, so decimal, hex, boolean and
        // colour attributes all return their raw data.
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data;
        }
        return defaultValue;
    }
}
