package com.weibo.image.core.extra.render.sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of images drawn over the frame. Each component stays at a fixed place on the frame or
 * follows a face point, and may show only while the face makes an action.
 */
public class Sticker {
    /**
     * Anchor of a component that keeps its place on the frame.
     */
    public static final int ANCHOR_FRAME = -1;

    /**
     * Text shown with the sticker, e.g. its topic.
     */
    public String text;
    public List<Component> components = new ArrayList<>();

    public static class Component {
        /**
         * Image URIs of the animation, drawn in turn; one image is a still.
         */
        public List<String> frames = new ArrayList<>();
        /**
         * Milliseconds each image shows.
         */
        public int frameDuration = 100;
        /**
         * Face point index the component follows, or ANCHOR_FRAME.
         */
        public int anchor = ANCHOR_FRAME;
        /**
         * Centre: fractions of the frame size for ANCHOR_FRAME, else the offset from the face point
         * in eye distances.
         */
        public float x;
        public float y;
        /**
         * Width: a fraction of the frame width for ANCHOR_FRAME, else in eye distances. The height
         * follows the image's aspect ratio.
         */
        public float width;
        /**
         * Face action flags that start one run of the animation; 0 shows it all the time.
         */
        public int trigger;
        /**
         * Sound played when a trigger starts the component.
         */
        public String sound;
    }
}
