/*
 * Puts the main group's three activity routes into ARouter's atlas, keyed by path: the main
 * screen, the at-friends search and the add-topic screen. ARouter$$Root$$main maps the group name
 * "main" to this class, and every route here names that same group. Each path's first segment is
 * "main", which is the segment ARouter uses to pick the group for a path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.search.AtSearchActivity;
import com.sina.weibocamera.ui.activity.topic.AddTopicActivity;

import java.util.Map;

/**
 * Routes of group "main": the main screen and the @friend and #topic pickers.
 */
public class ARouter$$Group$$main implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The map key and the path argument repeat the same string; lookups go by the key.
        atlas.put("/main/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/main/main", "main", null, -1, -2147483648));
        atlas.put("/main/at_friends", RouteMeta.build(RouteType.ACTIVITY, AtSearchActivity.class, "/main/at_friends", "main", null, -1, -2147483648));
        atlas.put("/main/add_topic", RouteMeta.build(RouteType.ACTIVITY, AddTopicActivity.class, "/main/add_topic", "main", null, -1, -2147483648));
    }
}
