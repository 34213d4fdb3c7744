/*
 * RequestBuilder subclass whose chained calls return GlideRequestBuilder instead of the base type.
 * Each method calls the superclass and casts the result. The cast holds because the superclass
 * methods return this builder or, for clone, a copy of the same runtime class.
 */
package com.sina.weibocamera.common.base;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  // The library's clone delegates to the typed variant below





  @Override
  public RequestBuilder<TranscodeType> clone() {
    // Routes the library's clone to cloneBuilder, which calls super.clone, so both names give the
    // same copy without recursion.
    return cloneBuilder();
  }


  /**
   * Package-private; GlideRequestManager.asType creates these builders.
   */
  GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  public GlideRequestBuilder<TranscodeType> apply(RequestOptions options) {
    return (GlideRequestBuilder<TranscodeType>) super.apply(options);
  }

  public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
  }

  public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
  }

  public GlideRequestBuilder<TranscodeType> load(Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.load(model);
  }

  public GlideRequestBuilder<TranscodeType> load(String url) {
    return (GlideRequestBuilder<TranscodeType>) super.load(url);
  }

  public GlideRequestBuilder<TranscodeType> cloneBuilder() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }
}
