/*
 * Puts the camera group's two activity routes into the atlas map ARouter passes in, keyed by path.
 * Each RouteMeta ties its path to the activity class and to group "camera", the name under which
 * ARouter$$Root$$app lists this class. Each path's first segment matches that group name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.PictureEditActivity;

import java.util.Map;

/**
 * Routes of group "camera": the camera and the picture editor.
 */
public class ARouter$$Group$$camera implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/camera/camera", RouteMeta.build(RouteType.ACTIVITY, CameraActivity.class, "/camera/camera", "camera", null, -1, -2147483648));
        atlas.put("/camera/picture_edit", RouteMeta.build(RouteType.ACTIVITY, PictureEditActivity.class, "/camera/picture_edit", "camera", null, -1, -2147483648));
    }
}
