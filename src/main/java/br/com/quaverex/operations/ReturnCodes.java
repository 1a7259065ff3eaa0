/*
 * Holds integer result codes that the server reports in a reply's status entries.
 * PushNotifications compares one of these codes against CODE_SUCCESS and forwards any other code
 * to the failure handler.
 */
package br.com.quaverex.operations;

public class ReturnCodes {
	/**
	 * This is the only positive value. For example, a status code of 1000 makes UpdatePushSettings
	 * call success(), and every other code counts as a failure.
	 */
	public static final int CODE_SUCCESS = 1000;
	
	/**
	 * Application errors count down from -1000, and each constant holds a distinct value.
	 */
	public static final int CODE_NOT_LOGGED_IN = -1000;
	public static final int CODE_INVALID_JSON_RECEIVED = -1001;
	public static final int CODE_INVALID_PARAMETER_RECEIVED = -1002;
	public static final int CODE_INSUFFICIENT_BALANCE = -1003;
	public static final int CODE_USERNAME_NOT_AVAILABLE = -1004;
	public static final int CODE_ON_BLACKLIST = -1006;
	public static final int CODE_INVALID_EMAIL = -1007;
	public static final int CODE_INVALID_PASSWORD = -1008;
	public static final int CODE_PROFILE_EXISTS = -1009;
	public static final int CODE_INVALID_TOKEN = -1010;
	public static final int CODE_NOT_AUTHORIZED = -1011;
	public static final int CODE_PROFILE_NOT_FOUND = -1012;
	public static final int CODE_PROFILE_EXISTS_FBID = -1013;
	public static final int CODE_PROFILE_EXISTS_FBEMAIL = -1014;
	public static final int CODE_PROFILE_NOT_CONFIRMED = -1015;
	public static final int CODE_INVALID_OPERATION = -1016;
	public static final int CODE_WITHDRAWAL_MISSING_HOLDER_INFO = -1017;
	public static final int CODE_WITHDRAWAL_INVALID_VALUE = -1018;
	public static final int CODE_WITHDRAWAL_NOT_ENOUGH_BALANCE = -1019;
	public static final int CODE_WITHDRAWAL_INVALID_BANK_INFO = -1020;
	public static final int CODE_INVALID_CPFCNPJ = -1021;
	public static final int CODE_CPFCNPJ_ALREADY_USED = -1022;
	public static final int CODE_PROFILE_INCOMPLETE = -1023;
	public static final int CODE_CALLUP_ENDED = -1024;
	public static final int CODE_CALLUP_CREATIONS_LIMIT_EXCEEDED = -1025;
	public static final int CODE_PAYMENT_NOT_FOUND = -1026;
	public static final int CODE_EMAIL_NOT_AVAILABLE = -1027;
	public static final int CODE_EMAIL_PENDING_VALIDATION = -1028;
	public static final int CODE_INVALID_NEW_PASSWORD = -1029;
	public static final int CODE_REPEATED_INVALID_LOGIN = -1030;
	public static final int CODE_INVALID_CAPTCHA = -1031;
	
	
	/**
	 * OAuth errors start at -3000 and run down to -3004.
	 */
	public static final int CODE_OAUTH_INVALID_REQUEST = -3000;
	public static final int CODE_OAUTH_INVALID_CLIENT = -3001;
	public static final int CODE_OAUTH_UNSUPPORTED_GRANT_TYPE = -3002;
	public static final int CODE_OAUTH_TOKEN_NOT_FOUND = -3003;
	public static final int CODE_OAUTH_INVALID_TOKEN = -3004;
	
	/**
	 * A generic server failure, kept apart from the numbered application and OAuth ranges.
	 */
	public static final int CODE_INTERNAL_SERVER_ERROR = -2000;
	/**
	 * Numerically this follows the OAuth block at -3005, although it is declared after the server
	 * error.
	 */
	public static final int CODE_404 = -3005;
}
