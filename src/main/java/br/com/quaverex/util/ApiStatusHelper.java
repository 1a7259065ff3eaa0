/*
 * Reads the numeric code of a reply's first status entry, giving STATUS_NOT_PRESENT whenever that
 * path cannot be read.
 */
package br.com.quaverex.util;

import org.json.JSONObject;

/**
 * Reads the status of a reply: the "code" of the first "statusArray" entry.
 */
public class ApiStatusHelper {
////    CONSTANTS
	/**
	 * Returned when the reply carries no readable status (no statusArray, an empty one, or an
	 * entry without a code). LoadCallups treats such a reply like a success and reads its thumbs.
	 */
	public static final int STATUS_NOT_PRESENT = -1;

////    METHODS
	public static int GetApiStatus(JSONObject result) {
		try {
			// A null result, a missing key, a non-object entry or a non-integer code all throw
			// here and end in the catch.
			return result.getJSONArray("statusArray").getJSONObject(0).getInt("code");
		} catch (Exception e) {
			return STATUS_NOT_PRESENT;
		}
	}
}
