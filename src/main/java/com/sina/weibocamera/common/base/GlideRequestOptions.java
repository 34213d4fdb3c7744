package com.sina.weibocamera.common.base;

import android.graphics.Bitmap;

import com.bumptech.glide.c.d.a.j;
import com.bumptech.glide.c.i;
import com.bumptech.glide.c.m;

/**
 * Typed options: each named method calls the matching superclass method and casts the result back,
 * so chained calls keep the GlideRequestOptions type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.f.e_2 implements Cloneable {
  // Library overrides delegate to the typed variants below
  @Override
  public com.bumptech.glide.f.e_2 a() {
    return copyOptions();
  }

  @Override
  public com.bumptech.glide.f.e_2 a(float sizeMultiplier) {
    return sizeMultiplier(sizeMultiplier);
  }

  @Override
  public com.bumptech.glide.f.e_2 a(int width, int height) {
    return overrideSize(width, height);
  }

  @Override
  public com.bumptech.glide.f.e_2 a(j strategy) {
    return downsample(strategy);
  }

  /**
   * This raw override skips the compile-time check that setOption's generic signature enforces
   * between option and value.
   */
  @Override
  public com.bumptech.glide.f.e_2 a(i option, Object value) {
    return setOption(option, value);
  }

  /**
   * Accepts any m; the typed transform narrows it to m<Bitmap>, which this unchecked raw call does
   * not verify.
   */
  @Override
  public com.bumptech.glide.f.e_2 a(m transformation) {
    return transform(transformation);
  }

  @Override
  public com.bumptech.glide.f.e_2 a(com.bumptech.glide.f.e_2 options) {
    return applyOptions(options);
  }

  @Override
  public com.bumptech.glide.f.e_2 a(com.bumptech.glide.i priority) {
    return priority(priority);
  }

  @Override
  public com.bumptech.glide.f.e_2 a(boolean skipMemoryCache) {
    return skipMemoryCache(skipMemoryCache);
  }

  @Override
  public com.bumptech.glide.f.e_2 b(com.bumptech.glide.c.b.i strategy) {
    return diskCacheStrategy(strategy);
  }

  @Override
  public com.bumptech.glide.f.e_2 b(com.bumptech.glide.c.h format) {
    return decodeFormat(format);
  }

  @Override
  public com.bumptech.glide.f.e_2 b(Class clazz) {
    return resourceClass(clazz);
  }

  @Override
  public com.bumptech.glide.f.e_2 b(boolean flag) {
    return animated(flag);
  }

  /**
   * Never calls super.clone, so CloneNotSupportedException is not thrown here; the copy comes from
   * copyOptions.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return copyOptions();
  }

  @Override
  public com.bumptech.glide.f.e_2 d() {
    return dontAnimate();
  }

  @Override
  public com.bumptech.glide.f.e_2 e() {
    return dontTransform();
  }

  @Override
  public com.bumptech.glide.f.e_2 f() {
    return centerCropOption();
  }

  @Override
  public com.bumptech.glide.f.e_2 g() {
    return centerCrop();
  }

  @Override
  public com.bumptech.glide.f.e_2 h() {
    return fitCenter();
  }

  /**
   * Each cast like this one succeeds only if the superclass returns a GlideRequestOptions;
   * otherwise it throws ClassCastException.
   */
  public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.a(sizeMultiplier);
  }

  public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequestOptions) super.a(skipMemoryCache);
  }

  public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.c.b.i strategy) {
    return (GlideRequestOptions) super.b(strategy);
  }

  public final GlideRequestOptions priority(com.bumptech.glide.i priority) {
    return (GlideRequestOptions) super.a(priority);
  }

  public final GlideRequestOptions animated(boolean flag) {
    return (GlideRequestOptions) super.b(flag);
  }

  public final GlideRequestOptions overrideSize(int width, int height) {
    return (GlideRequestOptions) super.a(width, height);
  }

  public final GlideRequestOptions decodeFormat(com.bumptech.glide.c.h format) {
    return (GlideRequestOptions) super.b(format);
  }

  public final GlideRequestOptions copyOptions() {
    return (GlideRequestOptions) super.a();
  }

  /**
   * T ties the value's type to the option's type at compile time.
   */
  public final <T> GlideRequestOptions setOption(i<T> option, T value) {
    return (GlideRequestOptions) super.a(option, value);
  }

  public final GlideRequestOptions resourceClass(Class<?> clazz) {
    return (GlideRequestOptions) super.b(clazz);
  }

  public final GlideRequestOptions downsample(j strategy) {
    return (GlideRequestOptions) super.a(strategy);
  }

  public final GlideRequestOptions dontAnimate() {
    return (GlideRequestOptions) super.d();
  }

  public final GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.e();
  }

  public final GlideRequestOptions centerCropOption() {
    return (GlideRequestOptions) super.f();
  }

  public final GlideRequestOptions transform(m<Bitmap> transformation) {
    return (GlideRequestOptions) super.a(transformation);
  }

  /**
   * GlideRequestManager uses this to turn plain options into this type.
   */
  public final GlideRequestOptions applyOptions(com.bumptech.glide.f.e_2 options) {
    return (GlideRequestOptions) super.a(options);
  }

  public final GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.g();
  }

  public final GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.h();
  }
}
