/*
 * RequestManager that hands out GlideRequestBuilder instances and stores its default options as
 * GlideRequestOptions. Builder creation funnels through asType, so the typed asBitmap, asDrawable
 * and load can cast the superclass result.
 */
package com.sina.weibocamera.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
  // The library's as delegates to the typed variant below
  @Override
  public RequestBuilder as(Class resourceClass) {
    return asType(resourceClass);
  }




  public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
    // Passes the inherited glide and context fields along with this manager as the owner.
    return new GlideRequestBuilder<ResourceType>(glide, this, resourceClass, context);
  }

  public GlideRequestBuilder<Bitmap> asBitmap() {
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }

  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }

  public GlideRequestBuilder<Drawable> load(String string) {
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

  @Override
  protected void setRequestOptions(RequestOptions options) {
    // Plain options are copied into a new GlideRequestOptions through applyOptions, so the stored
    // options always have the subclass type.
    if (options instanceof GlideRequestOptions) {
      super.setRequestOptions(options);
    } else {
      super.setRequestOptions(new GlideRequestOptions().applyOptions(options));
    }
  }
}
