package butterknife.internal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Stand-in for Butter Knife 8.0's Finder, which the served 8.4 release no longer has: the older
 * generated $$ViewBinder classes look their views up through it.
 */
public enum Finder {
    VIEW {
        @Override
        View findView(Object source, int id) {
            return ((View) source).findViewById(id);
        }
    },
    ACTIVITY {
        @Override
        View findView(Object source, int id) {
            return ((Activity) source).findViewById(id);
        }
    },
    DIALOG {
        @Override
        View findView(Object source, int id) {
            return ((Dialog) source).findViewById(id);
        }
    };

    abstract View findView(Object source, int id);

    /**
     * Throws when the view is missing; who names the field or method in the message.
     */
    @SuppressWarnings("unchecked")
    public <T> T findRequiredView(Object source, int id, String who) {
        View view = findView(source, id);
        if (view == null) {
            throw new IllegalStateException("Required view with ID " + id + " for " + who + " was not found.");
        }
        return (T) view;
    }

    @SuppressWarnings("unchecked")
    public <T> T castView(View view, int id, String who) {
        try {
            return (T) view;
        } catch (ClassCastException e) {
            throw new IllegalStateException("View with ID " + id + " for " + who + " was of the wrong type.", e);
        }
    }
}
