/*
 * RequestOptions subclass whose setters return GlideRequestOptions, so chains keep the subclass
 * type. Each override of a library method name forwards to a differently named typed method, and
 * that typed method calls the superclass version under the library name. Every typed method
 * returns the superclass result cast, relying on the superclass returning this instance or a copy
 * of the same class.
 */
package com.sina.weibocamera.common.base;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
  // Library overrides delegate to the typed variants below
  @Override
  public RequestOptions clone() {
    return copyOptions();
  }


  @Override
  public RequestOptions override(int width, int height) {
    // Example: override(100, 200) calls overrideSize, which calls super.override, so the pair
    // never loops; a typed method that called this.override instead would recurse forever.
    return overrideSize(width, height);
  }


  @Override
  public RequestOptions set(Option option, Object value) {
    // Accepts a raw Option and Object and forwards them to the generic setOption.
    return setOption(option, value);
  }


  @Override
  public RequestOptions apply(RequestOptions options) {
    return applyOptions(options);
  }




  @Override
  public RequestOptions format(DecodeFormat format) {
    return decodeFormat(format);
  }

  @Override
  public RequestOptions decode(Class clazz) {
    // decode maps to resourceClass, the name under which the typed version lives.
    return resourceClass(clazz);
  }

  @Override
  public RequestOptions useAnimationPool(boolean flag) {
    return animated(flag);
  }




  @Override
  public RequestOptions optionalCenterCrop() {
    return centerCropOption();
  }



  /**
   * From here down, methods with library names are final overrides that only narrow the return
   * type, while the renamed ones carry the typed side of the redirects above.
   */
  public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
  }

  public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  public final GlideRequestOptions priority(Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  public final GlideRequestOptions animated(boolean flag) {
    return (GlideRequestOptions) super.useAnimationPool(flag);
  }

  public final GlideRequestOptions overrideSize(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }

  public final GlideRequestOptions decodeFormat(DecodeFormat format) {
    return (GlideRequestOptions) super.format(format);
  }

  public final GlideRequestOptions copyOptions() {
    return (GlideRequestOptions) super.clone();
  }

  public final <T> GlideRequestOptions setOption(Option<T> option, T value) {
    return (GlideRequestOptions) super.set(option, value);
  }

  public final GlideRequestOptions resourceClass(Class<?> clazz) {
    return (GlideRequestOptions) super.decode(clazz);
  }

  public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  public final GlideRequestOptions dontAnimate() {
    return (GlideRequestOptions) super.dontAnimate();
  }

  public final GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.dontTransform();
  }

  /**
   * Typed name for optionalCenterCrop; centerCrop below wraps the library's centerCrop instead.
   */
  public final GlideRequestOptions centerCropOption() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

  public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  /**
   * Used by GlideRequestManager.setRequestOptions to copy plain options into a fresh instance of
   * this class.
   */
  public final GlideRequestOptions applyOptions(RequestOptions options) {
    return (GlideRequestOptions) super.apply(options);
  }

  public final GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  public final GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }
}
