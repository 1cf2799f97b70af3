/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object, handing on to org.json. */
public class TJSONObject extends TJSONValue {

    private final JSONObject object;

    TJSONObject(JSONObject object) {
        this.object = object;
    }

    public static TJSONObject Parse(String text) throws DBXException {
        try {
            return new TJSONObject(new JSONObject(text));
        } catch (JSONException e) {
            throw new DBXException(e.getMessage(), e);
        }
    }

    /** @return the text under name, or null where the name is missing or null. */
    public String getString(String name) {
        return object.isNull(name) ? null : object.optString(name);
    }

    public int getInt(String name) throws DBXException {
        try {
            return object.getInt(name);
        } catch (JSONException e) {
            throw new DBXException(e.getMessage(), e);
        }
    }
}
