/*
 * Loads typefaces from assets or from file paths, caches them, and applies them to view trees or
 * to the process-wide Typeface.MONOSPACE slot. loadTypeface reads assets and loadTypefaceFromFile
 * reads the file system. Both share typefaceCache keyed by the path string and hold each Typeface
 * by SoftReference, so the garbage collector may clear entries, which are then recreated on the
 * next request. The apply methods walk a view recursively and set the typeface on each TextView
 * found. setDefaultFont and setFontFromPath swap MONOSPACE by reflection. The single instance is
 * created lazily inside a class-level lock.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {
    private static TypefaceManager instance;
    /**
     * Shared by both loaders, so one path string maps to one cached typeface whether it was first
     * read from assets or from a file.
     */
    private Map<String, SoftReference<Typeface>> typefaceCache;

    private TypefaceManager() {
        typefaceCache = new HashMap<>();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static TypefaceManager getInstance() {
        if (instance == null) {
            synchronized (TypefaceManager.class) {
                if (instance == null) {
                    instance = new TypefaceManager();
                }
            }
        }
        return instance;
    }

    private Typeface loadTypeface(Context context, String path) {
        // A cache hit needs both a map entry and a still-live referent. A cleared SoftReference
        // falls through, and the font is read from assets again, overwriting the stale entry.
        SoftReference<Typeface> typefaceSoft = typefaceCache.get(path);
        Typeface tf = null;
        if (typefaceSoft != null) {
            tf = typefaceSoft.get();
            if (tf != null) {
                return tf;
            }
        }
        tf = Typeface.createFromAsset(context.getAssets(), path);
        typefaceSoft = new SoftReference<Typeface>(tf);
        typefaceCache.put(path, typefaceSoft);
        return tf;
    }

    /**
     * The set* methods treat fontName as a file-system path, whereas applyFont and applyFontStyle
     * treat it as an asset path.
     */
    public void setFont(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull String fontName) {
        applyTypeface(view, loadTypefaceFromFile(fontName));
    }

    public void setFontStyle(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull String fontName, int style) {
        applyTypefaceStyle(view, loadTypefaceFromFile(fontName), style);
    }

    /**
     * Loads the file at path and installs it as Typeface.MONOSPACE for later reads of that
     * constant in the process.
     */
    public void setFontFromPath(@androidx.annotation.NonNull  Context context , @androidx.annotation.NonNull String path){
        Typeface typeface = loadTypefaceFromFile(path);
        setSystemTypeface(typeface);
    }


    public void applyFont(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull String fontName) {
        applyTypeface(view, loadTypeface(view.getContext(), fontName));
    }

    public void applyFontStyle(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull String fontName, int style) {
        applyTypefaceStyle(view, loadTypeface(view.getContext(), fontName), style);
    }

    private void applyTypeface(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull Typeface typeface) {
        if (view == null || typeface == null) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Only the family changes: the TextView's current style, such as bold or italic, is
            // kept, or NORMAL is used if it has no typeface yet.
            textView.setTypeface(typeface, textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Children are visited depth-first, and views that are neither TextView nor ViewGroup
            // are left alone. Subclasses of TextView such as Button and EditText are included.
            for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
                applyTypeface(viewGroup.getChildAt(i), typeface);
            }
        }
    }

    /**
     * 设置 TextView 的整体字体样式
     *
     * @param view     输入的视图
     * @param style    设置字体的样式: Typeface.NORMAL; Typeface.BOLD; Typeface.ITALIC; Typeface.BOLD_ITALIC
     * @param typeface 设置关联字体样式
     */
    private void applyTypefaceStyle(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull Typeface typeface, int style) {
        if (view == null || typeface == null) {
            return;
        }
        // Styles outside NORMAL..BOLD_ITALIC (0..3) are reset to NORMAL before use, so 7 becomes 0
        // for every TextView in the tree.
        if ((style < Typeface.NORMAL) || (style > Typeface.BOLD_ITALIC)) {
            style = Typeface.NORMAL;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(typeface, style);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
                applyTypefaceStyle(viewGroup.getChildAt(i), typeface, style);
            }
        }
    }

    private Typeface loadTypefaceFromFile(String path) {
        SoftReference<Typeface> typefaceSoft = typefaceCache.get(path);
        Typeface tf = null;
        if (typefaceSoft != null) {
            tf = typefaceSoft.get();
            if (tf != null) {
                return tf;
            }
        }
        // Here path is a file-system path passed to createFromFile, not an asset name.
        tf = Typeface.createFromFile(path);
        typefaceSoft = new SoftReference<Typeface>(tf);
        typefaceCache.put(path, typefaceSoft);
        return tf;
    }

     /**
     * 修改系统字体
     *
     * @param context  上下文对象
     * @param typeface 来自asset的字体路径
     */
    public void setDefaultFont(@androidx.annotation.NonNull Context context, @androidx.annotation.NonNull String typeface) {
        // typeface names an asset path. The loaded font replaces MONOSPACE, so code that reads
        // Typeface.MONOSPACE afterwards gets this font.
        Typeface tf = loadTypeface(context, typeface);
        setSystemTypeface(tf);
    }

     /**
     * 替换系统的 MONOSPACE 字体
     *
     * @param typeface 字体
     */
    private void setSystemTypeface(@androidx.annotation.NonNull Typeface typeface) {
        // obj is null because MONOSPACE is a static field of Typeface.
        setStaticField(null, "MONOSPACE", typeface);
    }

    private void setStaticField(Object obj, String fieldName, Object value) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            // Failures to find or write the field are only printed. The previous value then stays
            // in place, and the caller is not told.
            field.setAccessible(true);
            field.set(obj, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
