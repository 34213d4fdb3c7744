/*
 * Global publish flag and progress value, shared through static fields.
 */
package com.sina.weibocamera.camerakit.manager.publish;

public class PublishState {
    public static boolean publishing = false;
    public static float progress = 0f;
}
