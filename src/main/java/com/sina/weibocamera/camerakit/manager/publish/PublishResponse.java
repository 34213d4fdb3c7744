/*
 * Empty base class extended by the upload token and upload result replies.
 */
package com.sina.weibocamera.camerakit.manager.publish;

public class PublishResponse {
}
