/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A parameter's value: inputs are kept as the text that goes on the wire (a stream as its bytes),
 * the return value as the JSON value of the reply.
 */
public class DBXValue {

    String text;
    byte[] bytes;
    private TJSONValue json;

    public void SetAsString(String value) {
        text = value;
    }

    public void SetAsInt32(int value) {
        text = String.valueOf(value);
    }

    public void SetAsDateTime(Date value) {
        text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(value);
    }

    public void SetAsStream(TStream value) {
        bytes = value.readAllBytes();
    }

    void SetAsJSONValue(TJSONValue value) {
        json = value;
    }

    public TJSONValue GetAsJSONValue() {
        return json;
    }
}
