/*
 * Binds the views of a SearchLocationActivity to its fields by resource ID and returns a holder
 * that drops the target when unbound. Each field is looked up with findRequiredView and then cast
 * to the field's type, except mMengCengView, which is stored as a plain View. The description
 * string passed with each lookup names the field, for the Finder's error when a view is missing.
 */
package com.sina.weibocamera.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class SearchLocationActivity$$ViewBinder<T extends SearchLocationActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The holder is made before any lookup, so a subclass that overrides createUnbinder
        // supplies the object returned at the end.
        BindingHolder<T> holder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.location_root_view, "field 'mRootLayout'");
        target.mRootLayout = finder.castView(view, R.id.location_root_view, "field 'mRootLayout'");
        view = finder.findRequiredView(source, R.id.loaction_actionbar, "field 'mActionBar'");
        target.mActionBar = finder.castView(view, R.id.loaction_actionbar, "field 'mActionBar'");
        view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
        target.mSearchBar = finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
        view = finder.findRequiredView(source, R.id.input_search_text, "field 'mInputEditText'");
        target.mInputEditText = finder.castView(view, R.id.input_search_text, "field 'mInputEditText'");
        view = finder.findRequiredView(source, R.id.close_img, "field 'mCloseImageView'");
        target.mCloseImageView = finder.castView(view, R.id.close_img, "field 'mCloseImageView'");
        view = finder.findRequiredView(source, R.id.cancel_search, "field 'mCancelTextView'");
        target.mCancelTextView = finder.castView(view, R.id.cancel_search, "field 'mCancelTextView'");
        view = finder.findRequiredView(source, R.id.location_list, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.location_list, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.mengceng, "field 'mMengCengView'");
        // No cast step is needed here because the field is declared as View.
        target.mMengCengView = view;
        view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mEmptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
        return holder;
    }

    /**
     * Subclasses can override this to return another holder; the default only wraps the target.
     */
    protected BindingHolder<T> createUnbinder(T target) {
        return new BindingHolder<>(target);
    }

    /**
     * Keeps a reference to the bound activity only until unbind is called.
     */
    protected static class BindingHolder<T extends SearchLocationActivity> implements Unbinder {

        private T target;

        protected BindingHolder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Unbinding only clears this reference; the view fields already assigned on the target
            // keep their values.
            target = null;
        }
    }
}
