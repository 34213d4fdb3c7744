/*
 * Serializable holder for one plugin's name, interval, duration and two flags, filled through
 * setters.
 */
package com.sina.weibo.net.httpmethod;

import java.io.Serializable;

public class PluginControlConfig implements Serializable {

    /**
     * Fixed so serialized instances stay readable across builds; changing it makes previously
     * stored instances fail to deserialize.
     */
    private static final long serialVersionUID = 6682965191293464445L;

    private String name;

    private long interval;

    private long duration;

    private boolean enable;

    private boolean scheduleSelf;

    /**
     * Compares duration, interval and name only, so two configs that differ just in enable or
     * scheduleSelf are equal. The getClass test means a subclass instance never equals a base
     * instance.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PluginControlConfig other = (PluginControlConfig) obj;
        if (duration != other.duration)
            return false;
        if (interval != other.interval)
            return false;
        // A null name equals only another null name, even though getPluginName reports both null
        // and "" as "".
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * @return the duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return the interval
     */
    public long getInterval() {
        return interval;
    }

    /**
     * Never returns null; a null name reads back as "".
     */
    public String getPluginName() {
        if (name == null) {
            return "";
        }
        return name;
    }

    /**
     * Uses the same three fields as equals, so equal configs hash alike. Each long is folded by
     * XOR-ing its high and low 32 bits before the prime-31 combination.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (duration ^ (duration >>> 32));
        result = prime * result + (int) (interval ^ (interval >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * @return the enable
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * @return the scheduleSelf
     */
    public boolean isScheduleSelf() {
        return scheduleSelf;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @param enable the enable to set
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * @param interval the interval to set
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setPluginName(String pluginName) {
        name = pluginName;
    }

    /**
     * @param scheduleSelf the scheduleSelf to set
     */
    public void setScheduleSelf(boolean scheduleSelf) {
        this.scheduleSelf = scheduleSelf;
    }
}
