/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

/** Base of the generated proxies: holds the connection that their commands run on. */
public class DSAdmin {

    private final DSRESTConnection connection;

    public DSAdmin(DSRESTConnection Connection) {
        this.connection = Connection;
    }

    public DSRESTConnection getConnection() {
        return connection;
    }
}
