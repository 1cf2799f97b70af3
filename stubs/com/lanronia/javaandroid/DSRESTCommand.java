/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

/** One remote call: its method ("Class.Method"), HTTP method and parameters. */
public class DSRESTCommand {

    DSHTTPRequestType requestType = DSHTTPRequestType.GET;
    String text;
    DSRESTParameter[] parameters = new DSRESTParameter[0];

    public void setRequestType(DSHTTPRequestType requestType) {
        this.requestType = requestType;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Makes one parameter for each metadata entry, in the same order. */
    public void prepare(DSRESTParameterMetaData[] metaData) {
        parameters = new DSRESTParameter[metaData.length];
        for (int i = 0; i < metaData.length; i++) {
            parameters[i] = new DSRESTParameter(metaData[i]);
        }
    }

    public DSRESTParameter getParameter(int i) {
        return parameters[i];
    }
}
