/*
 * Holds a crop rectangle given by two corner points, (x_1, y_1) and (x_2, y_2), stored as a row of
 * the json_cropimg table keyed by id.
 */
package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "json_cropimg")
@SuppressWarnings("serial")
public class JsonCropImg extends JsonDataObject implements Serializable {
	
	@DatabaseField(id = true)
	public String id;
	@DatabaseField()
	public double x_1;
	@DatabaseField()
	public double y_1;
	@DatabaseField()
	public double x_2;
	@DatabaseField()
	public double y_2;

	public JsonCropImg() {
		super();
	}
	
	public JsonCropImg(JSONObject jsonObject) throws ApiException {
        super(jsonObject);
    }

	@Override
	public JsonDataObject initFromJsonObject(JSONObject jsonObject)
			throws ApiException {
		// optDouble yields NaN for a missing or non-numeric key. The id field is not read here and
		// keeps whatever value it already had.
		x_1 = jsonObject.optDouble("x_1");
		y_1 = jsonObject.optDouble("y_1");
		x_2 = jsonObject.optDouble("x_2");
		y_2 = jsonObject.optDouble("y_2");
		return this;
	}
}
