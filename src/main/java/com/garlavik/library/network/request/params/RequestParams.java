package com.garlavik.library.network.request.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text parameters of one request, in the order they were put. A key put again keeps its
 * place and takes the new value.
 */
public class RequestParams {

    private final Map<String, String> textParams = new LinkedHashMap<>();

    /** Stores the value as text; a null value is left out. */
    public void put(String key, Object value) {
        if (value != null) {
            textParams.put(key, String.valueOf(value));
        }
    }

    public Map<String, String> getTextParams() {
        return textParams;
    }
}
