/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

/** Describes one parameter of a remote method; direction 1 is an input, 4 the return value. */
public class DSRESTParameterMetaData {

    static final int RETURN_VALUE = 4;

    final int direction;

    public DSRESTParameterMetaData(String name, int direction, int dbxType, String typeName) {
        this.direction = direction;
    }
}
