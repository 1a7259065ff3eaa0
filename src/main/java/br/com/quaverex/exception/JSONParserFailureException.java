/*
 * An unchecked error for failures in mapping JSON to objects, since org.json's JSONException is a
 * RuntimeException; it is built from a message alone or from a message plus the failure behind it.
 */
package br.com.quaverex.exception;

import org.json.JSONException;

/**
 * This class represents the failure of JSONParser to map JSON to an annotated object, for
 * example a string where an object or array is declared. It extends JSONException, so callers that
 * catch only JSONException catch it too.
 */
public class JSONParserFailureException extends JSONException {
////    CONSTANTS
    private static final long serialVersionUID = 4180318554920381376L;

////    METHODS
    public JSONParserFailureException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the underlying cause so the original failure stays in the stack trace.
     */
    public JSONParserFailureException(String detailMessage, Throwable throwable) {
        // The superclass constructor takes only a message, so the cause is attached afterwards;
        // initCause is allowed once, and it works here because nothing has set a cause yet.
        super(detailMessage);
        initCause(throwable);
    }
}
