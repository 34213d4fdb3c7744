package butterknife.internal;

import butterknife.Unbinder;

/**
 * Stand-in for Butter Knife 8.0's ViewBinder, which the served 8.4 release no longer has: the
 * interface the older generated $$ViewBinder classes implement.
 */
public interface ViewBinder<T> {
    Unbinder bind(Finder finder, T target, Object source);
}
