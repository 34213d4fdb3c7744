/*
 * Holds one picture tag's fields as strings, with getters and setters for most of them; direction
 * and url have only getters here. Equality and hashing look at the name alone, so same-named tags
 * at different positions collapse into one HashSet entry.
 */
package com.sina.weibocamera.camerakit.model.json.picture;

import java.io.Serializable;

/**
 * A tag placed on a picture: its name, type and position. Tags are equal when their names are.
 */
public class JsonPicTag implements Serializable {
    /**
     * A fixed serial version keeps previously serialized tags readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 0L;

    private String id;
    private String name;
    /**
     * Coordinates are kept as text; nothing here parses or range-checks them.
     */
    private String pos_x;
    private String pos_y;
    private String direction;
    private String url;
    private String tag_type;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JsonPicTag that = (JsonPicTag) o;
        // Two null names count as equal; a null name never equals a non-null one.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, so equal tags always share a hash code.
        return name != null ? name.hashCode() : 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPos_x() {
        return pos_x;
    }

    public void setPos_x(String posX) {
        this.pos_x = posX;
    }

    public String getPos_y() {
        return pos_y;
    }

    public void setPos_y(String posY) {
        this.pos_y = posY;
    }

    public String getDirection() {
        return direction;
    }

    public String getUrl() {
        return url;
    }

    public String getTag_type() {
        return tag_type;
    }

    public void setTag_type(String tagType) {
        this.tag_type = tagType;
    }
}
