/*
 * Wraps a string-keyed map of Friend values in a public results field.
 */
package com.talsabex.portal.model;

import java.util.HashMap;

public class IMUserInfos {

    public HashMap<String, Friend> results = new HashMap<>();
}
