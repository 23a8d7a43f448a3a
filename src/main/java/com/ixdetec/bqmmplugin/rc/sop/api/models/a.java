package com.ixdetec.bqmmplugin.rc.sop.api.models;

/**
 * A parsed answer: status code, message and the data, null when the answer has none.
 */
public class a<T> {

    private int a;
    private String b;
    private T c;

    public void a(int code) {
        this.a = code;
    }

    public void a(String message) {
        this.b = message;
    }

    public void a(T data) {
        this.c = data;
    }

    public T c() {
        return c;
    }
}
