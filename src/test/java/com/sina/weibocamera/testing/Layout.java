package com.sina.weibocamera.testing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Where a screen's views lie: lists each shown view with its size and place, draws the window
 * into a picture (Robolectric's native graphics), and names the controls that a user can't use:
 * 0 px, outside the window or its scrolling parent, or under another view that takes the touch.
 */
public final class Layout {
    private Layout() {
    }

    /** The faults of the window's shown controls, one line each. */
    public static List<String> faults(View root) {
        List<String> faults = new ArrayList<>();
        collect(root, root, faults);
        return faults;
    }

    /** Writes target/layout/NAME.txt (each shown view) and NAME.png (the window drawn). */
    public static void save(View root, String name) {
        File dir = new File("target/layout");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            print(root, 0, out);
            for (String fault : faults(root)) {
                out.println("FAULT " + fault);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view's id name, or its class when it has none. */
    public static String name(View view) {
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // an id made in code
            }
        }
        return view.getClass().getSimpleName();
    }

    /** Whether a user works the view: it is clickable or shows a text, a field or an image of its own. */
    private static boolean control(View view) {
        if (view.isClickable() || view instanceof EditText) {
            return true;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0;
        }
        return view instanceof ImageView && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null;
    }

    private static void collect(View root, View view, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown() || view.getAlpha() == 0f) {
            return;
        }
        if (control(view)) {
            String fault = fault(root, view);
            if (fault != null) {
                faults.add(name(view) + " (" + view.getClass().getSimpleName() + text(view) + "): " + fault);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(root, group.getChildAt(i), faults);
            }
        }
    }

    private static String fault(View root, View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return "0 px (" + view.getWidth() + "x" + view.getHeight() + ")";
        }
        Rect box = box(view);
        View scroller = scroller(view);
        Rect frame = scroller != null ? box(scroller) : new Rect(0, 0, root.getWidth(), root.getHeight());
        if (scroller == null && !frame.contains(box)) {
            return "off the window at " + box.toShortString();
        }
        if (scroller != null && !Rect.intersects(frame, box)) {
            // scrolled out of sight: a user scrolls to it
            return null;
        }
        if (!view.isClickable()) {
            return null;
        }
        Rect seen = new Rect(box);
        seen.intersect(frame);
        // the middle, then the middles of its quarters: a small view on top of a large one leaves it room
        View hit = null;
        for (int[] at : new int[][] {{2, 2}, {1, 1}, {3, 1}, {1, 3}, {3, 3}}) {
            hit = hit(root, seen.left + seen.width() * at[0] / 4, seen.top + seen.height() * at[1] / 4);
            if (hit == null || within(hit, view) || within(view, hit)) {
                return null;
            }
        }
        return "under " + name(hit) + " (" + hit.getClass().getSimpleName() + ") at " + seen.toShortString();
    }

    /** The view's place in the window. */
    public static Rect box(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static View scroller(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView
                    || p instanceof android.support.v7.widget.RecyclerView
                    || p instanceof android.support.v4.view.ViewPager
                    || p instanceof android.support.v4.widget.NestedScrollView) {
                return (View) p;
            }
        }
        return null;
    }

    /** Whether the view is the other one or lies inside it. */
    public static boolean within(View inner, View outer) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
    }

    /** The view that a touch at the window's point goes to: the topmost shown one that takes touches. */
    public static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !box(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = hit(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || touchListened(view) ? view : null;
    }

    private static boolean touchListened(View view) {
        try {
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            if (listeners == null) {
                return false;
            }
            Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(listeners) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? " \"" + text + "\"" : "";
        }
        return "";
    }

    private static void print(View view, int depth, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        Rect box = box(view);
        line.append(name(view)).append(' ').append(view.getClass().getSimpleName()).append(' ')
                .append(box.left).append(',').append(box.top).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(text(view));
        if (view.isClickable()) {
            line.append(" [clickable]");
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
