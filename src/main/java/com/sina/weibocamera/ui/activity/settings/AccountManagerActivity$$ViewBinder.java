/*
 * Binds AccountManagerActivity's account list view from its layout into mAccountList and returns
 * an unbinder that clears it. findRequiredView fails if the id is absent, and the unbinder refuses
 * a second unbind once it has dropped its target reference.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;

public class AccountManagerActivity$$ViewBinder<T extends AccountManagerActivity>
  implements ViewBinder<T>
{
  @Override
  public Unbinder bind(Finder finder, T target, Object source)
  {
    AccountManagerUnbinder<T> localAccountManagerUnbinder = createUnbinder(target);
    target.mAccountList = ((PullToRefreshListView)finder.castView((View)finder.findRequiredView(source, R.id.account_list, "field 'mAccountList'"), R.id.account_list, "field 'mAccountList'"));
    return localAccountManagerUnbinder;
  }
  
  protected AccountManagerUnbinder<T> createUnbinder(T target)
  {
    return new AccountManagerUnbinder<>(target);
  }
  
  protected static class AccountManagerUnbinder<T extends AccountManagerActivity>
    implements Unbinder
  {
    private T target;
    
    protected AccountManagerUnbinder(T target)
    {
      this.target = target;
    }

    @Override
    public void unbind()
    {
      // Clearing the target last makes it the one-time guard against repeated unbind calls.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mAccountList = null;
      target = null;
    }
  }
}
