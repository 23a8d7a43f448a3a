package com.ixdetec.bqmmplugin.rc.sop.api.models;

/**
 * A raw HTTP answer: status code, status message and body.
 */
public class b {

    private final int a;
    private final String b;
    private final String c;

    public b(int code, String message, String body) {
        this.a = code;
        this.b = message;
        this.c = body;
    }

    public int a() {
        return a;
    }

    public String b() {
        return b;
    }

    public String c() {
        return c;
    }
}
