/*
 * Connects the action bar, tab view, view pager and loading background of HotDiscoverActivity to
 * its fields. bind finds each required view by id, casts it and assigns it, then returns an
 * unbinder. Calling unbind nulls all four fields and the unbinder's own reference.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class HotDiscoverActivity$$ViewBinder<T extends HotDiscoverActivity> implements ViewBinder<T> {

	@Override
	public Unbinder bind(final Finder finder, final T target, Object source) {
		// Made before any lookup, so the same object is returned after all four fields are
		// assigned.
		ViewUnbinder<T> unbinder = createUnbinder(target);
		View view;
		view = finder.findRequiredView(source, R.id.actionbar, "field 'topView'");
		target.topView = finder.castView(view, R.id.actionbar, "field 'topView'");

		view = finder.findRequiredView(source, R.id.tabView, "field 'tabView'");
		target.tabView = finder.castView(view, R.id.tabView, "field 'tabView'");

		view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
		target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");

		view = finder.findRequiredView(source, R.id.background, "field 'loadingView'");
		target.loadingView = finder.castView(view, R.id.background, "field 'loadingView'");
		return unbinder;
	}

	protected ViewUnbinder<T> createUnbinder(T target) {
		return new ViewUnbinder<>(target);
	}

	protected static class ViewUnbinder<T extends HotDiscoverActivity> implements Unbinder {
		private T target;

		protected ViewUnbinder(T target) {
			this.target = target;
		}

		@Override
		public void unbind() {
			// A second unbind call throws, because the first one already cleared target.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");
			target.topView = null;
			target.tabView = null;
			target.viewPager = null;
			target.loadingView = null;
			target = null;
		}

	}
}
