/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONObject;

/** A JSON value of a reply; objects and arrays are the kinds the callers read. */
public abstract class TJSONValue {

    static TJSONValue of(Object value) throws DBXException {
        if (value instanceof JSONObject) {
            return new TJSONObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new TJSONArray((JSONArray) value);
        }
        throw new DBXException("Unexpected JSON value: " + value);
    }
}
