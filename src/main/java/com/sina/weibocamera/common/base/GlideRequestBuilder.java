package com.sina.weibocamera.common.base;

import android.content.Context;

import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.m;

/**
 * Typed request builder; its methods cast superclass results to
 * GlideRequestBuilder<TranscodeType>, an unchecked cast where only the raw class is checked at
 * runtime.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {
  // Library overrides delegate to the typed variants below
  @Override
  public k a(com.bumptech.glide.f.d_2 requestListener) {
    return listener(requestListener);
  }

  @Override
  public k a(com.bumptech.glide.f.e_2 options) {
    return apply(options);
  }

  @Override
  public k a(m transitionOptions) {
    return transition(transitionOptions);
  }

  @Override
  public k a(Object model) {
    return load(model);
  }

  @Override
  public k a(String url) {
    return load(url);
  }

  @Override
  public k b() {
    return cloneBuilder();
  }

  /**
   * Skips super.clone, so CloneNotSupportedException is never thrown here.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return cloneBuilder();
  }

  /**
   * Package-private, so only classes in this package, such as GlideRequestManager.asType, create
   * it directly.
   */
  GlideRequestBuilder(com.bumptech.glide.e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.f.e_2 options) {
    return (GlideRequestBuilder<TranscodeType>) super.a(options);
  }

  public GlideRequestBuilder<TranscodeType> transition(m<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
  }

  public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.f.d_2<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
  }

  public GlideRequestBuilder<TranscodeType> load(Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.a(model);
  }

  public GlideRequestBuilder<TranscodeType> load(String url) {
    return (GlideRequestBuilder<TranscodeType>) super.a(url);
  }

  public GlideRequestBuilder<TranscodeType> cloneBuilder() {
    return (GlideRequestBuilder<TranscodeType>) super.b();
  }
}
