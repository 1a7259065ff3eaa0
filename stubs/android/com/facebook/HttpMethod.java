/*
 * Stand-in for the Facebook SDK's com.facebook.HttpMethod: the one method the app uses.
 */
package com.facebook;

public enum HttpMethod {
    /**
     * The SDK also has POST and DELETE.
     */
    GET
}
