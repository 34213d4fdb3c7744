/*
 * Binds a ThirdViewItem's two child views by resource id. bind looks up the required icon and name
 * views in the source, casts them and stores them in the target's fields. It then returns an
 * unbinder that holds the target.
 */
package com.sina.weibocamera.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.sina.weibocamera.R;

public class ThirdViewItem$$ViewBinder<T extends ThirdViewItem> implements butterknife.internal.ViewBinder<T> {
   @Override
   public Unbinder bind(butterknife.internal.Finder finder, final T target, Object source) {
      ViewUnbinder<T> unbinder = this.createUnbinder(target);
      // findRequiredView fails with the quoted field description if the id is absent, and castView
      // reports the same description when the found view has the wrong type.
      Object view = (View)finder.findRequiredView(source, R.id.platform_icon, "field 'mPlatformImageView'");
      target.mPlatformImageView = (ImageView)finder.castView((View)view, R.id.platform_icon, "field 'mPlatformImageView'");
      view = (View)finder.findRequiredView(source, R.id.platform_name, "field 'mPlatformNameView'");
      target.mPlatformNameView = (TextView)finder.castView((View)view, R.id.platform_name, "field 'mPlatformNameView'");
      return unbinder;
   }

   protected ThirdViewItem$$ViewBinder.ViewUnbinder<T> createUnbinder(T target) {
      return new ThirdViewItem$$ViewBinder.ViewUnbinder<>(target);
   }

   protected static class ViewUnbinder<T extends ThirdViewItem> implements Unbinder {
      private T target;

      protected ViewUnbinder(T target) {
         this.target = target;
      }

      @Override
      public void unbind() {
         // Only the unbinder's own reference is cleared; the target keeps its bound view fields.
         target = null;
      }
   }
}
