package com.garlavik.library.image.ext.core.display;

/**
 * What the displayers here have in common.
 */
public interface Displayer {

    /** A drawable that fits its bitmap into its bounds itself, so a view shows it as it is. */
    interface DisplayDrawable {
    }
}
