package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A failed request kept for a later report: its url, code and message.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "json_request_error")
public class JsonRequestError implements Serializable {

    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String url;
    @DatabaseField
    public String code;
    @DatabaseField
    public String msg;
    @DatabaseField
    public long time;
}
