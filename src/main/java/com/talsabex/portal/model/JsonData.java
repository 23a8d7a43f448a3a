package com.talsabex.portal.model;

/**
 * The envelope of every portal answer: code "1" is success, msg tells why not. A numeric code in
 * the JSON is read into the String.
 */
public class JsonData {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
