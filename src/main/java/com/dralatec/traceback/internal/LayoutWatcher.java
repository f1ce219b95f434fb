package com.dralatec.traceback.internal;

import android.os.Build;
import android.view.View;

import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the root views held by the window manager through reflection.
 * Furthermore, this class keeps the listeners for when any views are added or removed from the window hierarchy.
 */
public class LayoutWatcher {

    /**
     * Java reflection objects that are needed by this package.
     */
    private static Class windowManagerClass;
    private static Object windowManagerGlobal;
    private static Field viewsField;

    /**
     * All views that are currently in the hierarchy.
     */
    List<View> trackedViews = new ArrayList<>();

    /**
     * Callback listeners that listen for when views are added or removed.
     */
    List<LayoutListener> listeners = new ArrayList<>();

    /**
     * Fetches all the root views that are currently on the screen, using reflection.
     * Returns an empty list on unsupported versions or when reflection fails.
     */
    static List<View> collectGlobalViews() {
        try {
            // API 14 to 16 and API 17+ are read through different reflection targets.
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
                if (windowManagerClass == null || windowManagerGlobal == null) {
                    windowManagerClass = Class.forName(decodeString(30, 0, '\u34d3').intern());
                    Method getInstanceMethod = windowManagerClass.getMethod(decodeString(10, 30, '\uffee').intern());
                    // invoke(null) because the method is static.
                    windowManagerGlobal = getInstanceMethod.invoke(null);
                }
                return readViews(windowManagerClass, windowManagerGlobal);
            }

            if (Build.VERSION.SDK_INT >= 17) {
                if (windowManagerClass == null || windowManagerGlobal == null) {
                    windowManagerClass = Class.forName(decodeString(32, 40, '\0').intern());
                    Method getInstanceMethod = windowManagerClass.getMethod(decodeString(11, 72, '\ue215').intern());
                    // invoke(null) because the method is static.
                    windowManagerGlobal = getInstanceMethod.invoke(null);
                }
                return readViews(windowManagerClass, windowManagerGlobal);
            }
        }
        catch (Throwable e) {
            LogUtils.LogDebug(decodeString(20, 83, '\0').intern(), decodeString(35, 103, '\ud83a').intern() + e.getLocalizedMessage());
        }

        return new ArrayList<>();
    }

    /**
     * Reads the views from a private field of the window manager instance using reflection.
     *
     * @param windowManagerClass The window manager class that's used currently.
     * @param windowManager The instance.
     * @return A list of views that the window manager knows about.
     * @throws Exception When there's an exception in executing this sequence.
     */
    private static List<View> readViews(Class windowManagerClass, Object windowManager)
            throws Exception {

        // The private field that stores the real list containing all the root views.
        if (viewsField == null) {
            viewsField = windowManagerClass.getDeclaredField(decodeString(6, 138, '\0').intern());
            viewsField.setAccessible(true);
        }

        List<View> list;
        Object object = viewsField.get(windowManager);
        if (object instanceof List) {
            list = (List<View>) viewsField.get(windowManager);
        }
        else if (object instanceof View[]) {
            list = Arrays.asList((View[]) viewsField.get(windowManager));
        }
        else {
            list = new ArrayList<>();
        }
        
        return list;
    }

    private static long stringKey = -6727745126209550459L;
    private static char[] stringTable = new char[] {};
    private static LayoutWatcher instance = null;
    public static LayoutWatcher getInstance() {

        synchronized (LayoutWatcher.class) {
            if (instance == null) {
                instance = new LayoutWatcher();
            }
        }

        return instance;
    }

    private LayoutWatcher() {
    }

    /**
     * Decodes an obfuscated string from the string table.
     */
    private static String decodeString(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    /**
     * The interface to implement tracking layout changes.
     */
    public interface LayoutListener {
        void onViewAdded(View view);
        void onViewRemoved(View view);
    }
}
