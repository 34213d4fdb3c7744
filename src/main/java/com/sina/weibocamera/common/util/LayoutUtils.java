/*
 * Thin wrappers over LayoutInflater that return the inflated view already cast to the caller's
 * View type. The numbered variants chain down to inflate2, filling in defaults: with no root
 * nothing is attached, and given a root the view is attached to it; the public inflate overloads
 * forward to them.
 */
package com.sina.weibocamera.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {

    public static <T extends View> T inflate2(Context context, int resource, ViewGroup root, boolean attach) {
        // The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
        // assigns the result. With attach true the inflater returns the root, not the new view.
        return (T) LayoutInflater.from(context).inflate(resource, root, attach);
    }

    public static <T extends View> T inflate3(Context context, int resource, ViewGroup root) {
        // Attaches whenever a root is given; a null root gives a detached view without parent
        // layout params.
        return inflate2(context, resource, root, root != null);
    }

    public static <T extends View> T inflate4(Context context, int resource) {
        return inflate3(context, resource, null);
    }

    public static <T extends View> T inflate(Context context, int resource, ViewGroup root, boolean attach) {
        return inflate2(context, resource, root, attach);
    }

    public static <T extends View> T inflate(Context context, int resource, ViewGroup root) {
        return inflate3(context, resource, root);
    }

    public static <T extends View> T inflate(Context context, int resource) {
        return inflate4(context, resource);
    }
}
