package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Extra type information of a status (one row per entry, tied to its status).
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "json_type_extinfo")
public class JsonTypeExtInfo implements Serializable {

    @DatabaseField(generatedId = true)
    public int _id;
    @DatabaseField(foreign = true)
    public JsonStatus status;
    @DatabaseField
    public String type;
    @DatabaseField
    public String text;
    @DatabaseField
    public String url;
}
