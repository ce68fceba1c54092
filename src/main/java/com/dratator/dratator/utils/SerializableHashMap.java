/*
 * Holds a HashMap from strings to ServicesInfoFollowsData inside a Serializable wrapper;
 * serializing it succeeds only if the stored values are themselves serializable.
 */
package com.dratator.dratator.utils;

import com.dratator.dratator.data.ServicesInfoFollowsData;

import java.io.Serializable;
import java.util.HashMap;

public class SerializableHashMap implements Serializable {
    private HashMap<String, ServicesInfoFollowsData> map;

    public HashMap<String, ServicesInfoFollowsData> getMap() {
        return map;
    }
    public void setMap(HashMap<String, ServicesInfoFollowsData> map) {
        this.map = map;
    }
}
