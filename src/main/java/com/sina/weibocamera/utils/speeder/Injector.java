/*
 * Fills @InjectView fields by reflection. get pairs the object owning the fields with a lookup
 * target, which is an Activity or a View. inject then walks the owner's class chain, looks up each
 * annotated field's id in that target and writes the found view into the field. Ids that find no
 * view leave their field unchanged. The field list is a single static list that each collection
 * clears and refills.
 */
package com.sina.weibocamera.utils.speeder;

import android.app.Activity;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class Injector {

    private static final int CLASS_TYPE_ACTIVITY = 1;

    private static final int CLASS_TYPE_VIEW = 2;

    private static ArrayList<Field> mFileds = new ArrayList<Field>();

    private final Object mIdContainedClassObj;

    private Activity mActivity;

    private View mView;

    /**
     * getInjectObject uses this to choose the lookup, activity or view.
     */
    private int mType = CLASS_TYPE_ACTIVITY;

    private Injector(Object idContainedClassObj, Object target) {
        mIdContainedClassObj = idContainedClassObj;
        initType(target);
    }

    // Collects the declared fields of the class and its superclasses, stopping at Activity
    private ArrayList<Field> collectMyFileds() {
        // Clearing first drops the fields of the previous injection.
        mFileds.clear();
        Class clazz = mIdContainedClassObj.getClass();
        do {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                mFileds.add(field);
            }
            clazz = clazz.getSuperclass();
        } while (clazz != Activity.class && clazz != null);
        return mFileds;
    }

    /**
     * The first argument owns the fields; the second is searched for the views.
     */
    public static Injector get(Object target, Object objWithId) {
        return new Injector(target, objWithId);
    }

    private Object getInjectObject(int id) {
        Object object = null;
        switch (mType) {
            case CLASS_TYPE_ACTIVITY:
                object = mActivity.findViewById(id);
                break;
            case CLASS_TYPE_VIEW:
                object = mView.findViewById(id);
                break;
        }
        return object;
    }

    private void initType(Object objWithId) {

        if (objWithId instanceof Activity) {
            mActivity = (Activity)objWithId;
            mType = CLASS_TYPE_ACTIVITY;
        } else if (objWithId instanceof View) {
            mView = (View)objWithId;
            mType = CLASS_TYPE_VIEW;
        }
    }

    public void inject() {
        ArrayList<Field> fields = collectMyFileds();
        for (Field field : fields) {
            Annotation[] annotatios = field.getAnnotations();
            for (Annotation annotatio : annotatios) {
                if (annotatio.annotationType().equals(InjectView.class)) {
                    try {
                        Class<?> fieldClass = field.getType();
                        int id = InjectView.class.cast(annotatio).value();
                        // Needed to write private fields; access is reset once the value is set.
                        field.setAccessible(true);
                        Object value = getInjectObject(id);
                        // A view that is not found leaves the field unset.
                        if (value != null) {
                            value = fieldClass.cast(value);
                            if (value == null) {
                                throw new IllegalStateException("findViewById(" + id + ") gave null for " + field
                                        + ", can't inject");
                            }
                            field.set(mIdContainedClassObj, value);
                            field.setAccessible(false);
                        }
                    } catch (IllegalAccessException e) {
                        // Rethrown unchecked, so inject declares no checked exception.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

}
