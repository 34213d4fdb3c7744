/*
 * Wraps any BResponse as a JSON string under a caller-chosen id, giving ORMLite a two-column row
 * for caching responses of any type.
 */
package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.sina.weibocamera.common.utils.json.JsonUtil;

public class DBDataWrapper {

    @DatabaseField(id = true)
    public String _id;

    @DatabaseField
    public String _jsonObject;

    public DBDataWrapper() {}

    public DBDataWrapper(String id, BResponse data) {
        _id = id;
        _jsonObject = JsonUtil.reconvertToString(data);
    }

    public static DBDataWrapper build(String id, BResponse data) {
        return new DBDataWrapper(id, data);
    }
}
