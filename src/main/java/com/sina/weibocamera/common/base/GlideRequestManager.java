package com.sina.weibocamera.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.k;
import com.bumptech.glide.l;

public class GlideRequestManager extends l {
  // Library overrides delegate to the typed variants below
  @Override
  public k a(Class resourceClass) {
    return asType(resourceClass);
  }

  @Override
  public k a(String string) {
    return load(string);
  }

  @Override
  public k f() {
    return asBitmap();
  }

  @Override
  public k g() {
    return asDrawable();
  }

  public GlideRequestManager(com.bumptech.glide.e_2 glide, com.bumptech.glide.manager.h lifecycle, com.bumptech.glide.manager.l treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
    // Built here directly, so the result is a GlideRequestBuilder without relying on a cast.
    return new GlideRequestBuilder<ResourceType>(a, this, resourceClass, b);
  }

  public GlideRequestBuilder<Bitmap> asBitmap() {
    // These casts throw ClassCastException unless the superclass returns a GlideRequestBuilder.
    return (GlideRequestBuilder<Bitmap>) super.f();
  }

  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.g();
  }

  public GlideRequestBuilder<Drawable> load(String string) {
    return (GlideRequestBuilder<Drawable>) super.a(string);
  }

  /**
   * Options handed to super are always GlideRequestOptions: any other instance is first passed to
   * applyOptions on a new GlideRequestOptions.
   */
  @Override
  protected void a(com.bumptech.glide.f.e_2 options) {
    if (options instanceof GlideRequestOptions) {
      super.a(options);
    } else {
      super.a(new GlideRequestOptions().applyOptions(options));
    }
  }
}
