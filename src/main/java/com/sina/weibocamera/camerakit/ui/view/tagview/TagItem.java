/*
 * Describes one photo tag: its name, id, type, pointing direction, display style and two cached
 * widths, while its position and base size live in the ResolutionScaler parent. A type can be set
 * from text by constant name or by numeric position. An item can be copied or mirrored to the
 * opposite direction. toJson writes the item out with its position taken from the parent's scale
 * fields.
 */
package com.sina.weibocamera.camerakit.ui.view.tagview;

import android.text.TextUtils;

import com.sina.weibocamera.common.util.NumberUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class TagItem extends ResolutionScaler {

    public enum TagStyle {normal, mini};

    public enum TagType {
		topic, user, other, unknown
	};

	public enum TagDirection {
		left, right
	};

    private TagStyle style = TagStyle.normal;
	private String id= null;
	private TagType type = TagType.topic;
	private TagDirection direction = TagDirection.left;
	private String name;

    private String url= null;
    /**
     * TagLayout uses this as a cache of the tag view's full measured width; zero means nothing has
     * been cached yet.
     */
    private int index= 0;
    /**
     * TagLayout uses this as a cache of the text view's measured width; zero means nothing has
     * been cached yet.
     */
    private int depth= 0;

    private boolean checked;
    private boolean pinned;
	
	public TagItem(){
		super();
	}

    public TagItem(int baseWidth, int baseHeight, float ratioX, float ratioY) {
        super(baseWidth, baseHeight, ratioX, ratioY);
    }

    public TagItem(int baseWidth, int baseHeight, int absX, int absY) {
        super(baseWidth, baseHeight, absX, absY);
    }

    public String getUrl() {
        return url;
    }

    public TagStyle getStyle() {
        return style;
    }

    public void setStyle(TagStyle style) {
        this.style = style;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public TagType getType()
	{
		return type;
	}
	
	public void setTypeName(String typeText){
		parseType(typeText);
	}
		
	public void setType(TagType type)
	{
		this.type = type;
	}
	
	public TagDirection getDirection()
	{
		return direction;
	}

	public void setDirection(TagDirection direction)
	{
		this.direction = direction;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Resets to topic, then matches the text against the constant names ignoring case, so "USER"
     * gives user; blank text leaves topic.
     */
    private void parseType(String strType){
		this.type= TagType.topic;
		if (!TextUtils.isEmpty(strType)) {
			int i;
			TagType tagTypes[] = TagType.values();

			for (i = 0; i < tagTypes.length; i++) {
				if (strType.compareToIgnoreCase(tagTypes[i].toString()) == 0) {
					this.type = tagTypes[i];
					break;
				}
			}

			// Reached only when the loop ran to the end without a name match.
			if (i == tagTypes.length) {
				// A number picks a constant by position, so "2" gives other while "7" leaves
				// topic; text that makes parseInt throw NumberFormatException also leaves topic.
				try {
					int typeIndex = NumberUtil2.parseInt(strType);
					if (typeIndex < TagType.values().length) {
						this.type = tagTypes[typeIndex];
					}
				} catch (NumberFormatException e) {
                    e.printStackTrace();
				}
			}
		}

	}

    /**
     * Builds a new item field by field; url, checked and pinned are not carried over and keep
     * their defaults in the copy.
     */
    public TagItem copy(){
        TagItem tagItem = new TagItem();
        tagItem.id= this.id;
        tagItem.name= this.name;
        tagItem.direction= this.direction;
        tagItem.type= this.type;
        tagItem.style= this.style;
        tagItem.index= this.index;
        tagItem.depth= this.depth;
        tagItem.baseHeight= this.baseHeight;
        tagItem.baseWidth= this.baseWidth;
        tagItem.scaledX= this.scaledX;
        tagItem.scaledY= this.scaledY;
        tagItem.scaleX= this.scaleX;
        tagItem.scaleY= this.scaleY;
        return tagItem;
    }

    /**
     * Returns a mirrored copy and leaves this item unchanged.
     */
    public TagItem flipDirection(){
        TagItem flipItem= copy();
        if(flipItem.getDirection() == TagDirection.left)
            flipItem.setDirection(TagDirection.right);
        else
            flipItem.setDirection(TagDirection.left);

        return flipItem;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject item = new JSONObject();

        item.put("tagoid", TextUtils.isEmpty(id) ? "" : id);
        item.put("name", name);
        // Runs before scaleX and scaleY are read into pos_x and pos_y.
        computeRatio();
        item.put("pos_x", String.valueOf(scaleX));
        item.put("pos_y", String.valueOf(scaleY));
        // Encodes left as "1" and right as "2".
        item.put("direction", String.valueOf(direction.ordinal() + 1));
        item.put("url", url == null ? "" : url);
        item.put("tag_type", type.toString());
        // The id goes under both tagoid and id, and the type under both tag_type and type; an
        // empty id or a null url is written as an empty string.
        item.put("id", TextUtils.isEmpty(id) ? "" : id);
        item.put("type", type.toString());
        return item;
    }

    @Override
    public String toString() {
        return "[URL:" + getUrl() + "] [ Name:" + this.name + "] [ type:" + type + "]";
    }
}
