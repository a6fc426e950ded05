package com.tencent.component.utils;

import android.content.Context;

import com.tencent.component.ComponentContext;

/**
 * Looks resources up by name in the package of the component's context; 0 when there is none.
 */
public class ResourceUtil {

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    private static int getIdentifier(String name, String type) {
        Context context = ComponentContext.getContext();
        return context != null ? context.getResources().getIdentifier(name, type, context.getPackageName()) : 0;
    }
}
