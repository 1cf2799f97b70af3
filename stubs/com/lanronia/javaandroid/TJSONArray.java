/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONException;

/** A JSON array, handing on to org.json. */
public class TJSONArray extends TJSONValue {

    private final JSONArray array;

    TJSONArray(JSONArray array) {
        this.array = array;
    }

    public static TJSONArray Parse(String text) throws DBXException {
        try {
            return new TJSONArray(new JSONArray(text));
        } catch (JSONException e) {
            throw new DBXException(e.getMessage(), e);
        }
    }

    public int size() {
        return array.length();
    }

    public TJSONObject getJSONObject(int i) throws DBXException {
        try {
            return new TJSONObject(array.getJSONObject(i));
        } catch (JSONException e) {
            throw new DBXException(e.getMessage(), e);
        }
    }
}
