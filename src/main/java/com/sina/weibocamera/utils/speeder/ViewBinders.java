package com.sina.weibocamera.utils.speeder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Runs the X$$ViewBinder classes of the older screens and views (Butter Knife 8.0 shape), which
 * the served ButterKnife.bind does not look for: the nearest class of the target that has one binds
 * the views found under source.
 */
public final class ViewBinders {

    private ViewBinders() {
    }

    @SuppressWarnings("unchecked")
    public static Unbinder bind(Object target, View source) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            String name = cls.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            try {
                ViewBinder<Object> binder = (ViewBinder<Object>) Class.forName(name + "$$ViewBinder").newInstance();
                return binder.bind(Finder.VIEW, target, source);
            } catch (ClassNotFoundException e) {
                // no binder for this class, try its superclass
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Unable to create binder for " + name, e);
            }
        }
        return Unbinder.EMPTY;
    }

    public static Unbinder bind(View target) {
        return bind(target, target);
    }
}
