/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginResult: what a stand-in login reports on
 * success. The app reads nothing from it.
 */
package com.facebook.login;

public class LoginResult {
}
