/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException. The stand-in login never fails,
 * so none is ever made.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
