package com.sina.weibocamera.utils.speeder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <b>Annotation-based injectView.</b> Field references a view with
 * the specified id. Can be used on a field. For example:
 *
 * <pre>
 * <code>
 * {@literal @}InjectView (R.id.title) TextView title;
 * {@literal @}InjectView (R.id.subtitle) TextView subtitle;
 * </code>
 * </pre>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    /**
     * View id looked up with findViewById; runtime retention lets Injector read it through
     * reflection.
     */
    int value();
}
