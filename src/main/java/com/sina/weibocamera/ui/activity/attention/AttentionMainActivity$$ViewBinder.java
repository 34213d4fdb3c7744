/*
 * Binds three views of the activity's layout, found by id in the given source, into its fields,
 * and returns an unbinder that later sets those same fields back to null.
 */
package com.sina.weibocamera.ui.activity.attention;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.CustomListView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class AttentionMainActivity$$ViewBinder<T extends AttentionMainActivity> implements ViewBinder<T> {

	@Override
	public Unbinder bind(final Finder finder, final T target, Object source) {
		// The unbinder is created first and holds the target, so unbind clears exactly the fields
		// assigned below.
		ActivityUnbinder<T> unbinder = createUnbinder(target);

		// findRequiredView fails, naming the field in its message, when the id is absent; castView
		// then checks that the found view fits the field's type.
		target.mEmptyView = (NoDataBackgroundView) finder.castView((View) finder.findRequiredView(source, R.id.background, "field 'mEmptyView'"), R.id.background, "field 'mEmptyView'");

		target.mPushListView = (CustomListView) finder.castView((View) finder.findRequiredView(source, R.id.listview, "field 'mPushListView'"), R.id.listview, "field 'mPushListView'");

		target.mSwipeLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.refresh_layout, "field 'mSwipeLayout'"), R.id.refresh_layout, "field 'mSwipeLayout'");

		return unbinder;
	}

	protected ActivityUnbinder<T> createUnbinder(T target) {
		return new ActivityUnbinder<>(target);
	}

	protected static class ActivityUnbinder<T extends AttentionMainActivity> implements Unbinder {
		private T target;

		protected ActivityUnbinder(T target) {
			this.target = target;
		}

		@Override
		public final void unbind() {
			// A second unbind call throws rather than passing silently, because target is nulled
			// at the end of the first.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");
			target.mEmptyView = null;
			target.mPushListView = null;
			target.mSwipeLayout = null;
			target = null;
		}
	}
}
