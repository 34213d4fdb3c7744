package com.sina.weibocamera.camerakit.model.json.effect;

import java.io.Serializable;

/**
 * 动态特效item
 */
public class JsonEffectModel implements Serializable {

    /**
     * The only content; null until assigned, so callers must check it.
     */
    public JsonEffect dynamicsticker;

}
