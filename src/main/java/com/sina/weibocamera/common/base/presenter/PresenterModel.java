/*
 * Empty marker interface that bounds the model types presenters and listeners accept.
 */
package com.sina.weibocamera.common.base.presenter;

public interface PresenterModel {

}
