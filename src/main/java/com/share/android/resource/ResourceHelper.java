/*
 * Thin wrappers over Resources.getIdentifier. Each fixes the resource type and searches the
 * context's own package name, so callers pass only the entry name. Every getter shares the one
 * private lookup.
 */
package com.share.android.resource;

import android.content.Context;

/**
 * Looks resources up by name in the application's own package. 0 when no resource has that name.
 */
public class ResourceHelper {

    private static int getIdentifier(Context context, String name, String type) {
        // The package is taken from the context, so with a context from another package the lookup
        // searches that package instead.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }
}
