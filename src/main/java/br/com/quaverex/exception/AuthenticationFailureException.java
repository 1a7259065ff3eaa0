package br.com.quaverex.exception;

/**
 * This class represents the authentication failure exception. It is thrown when
 * something went wrong during the authentication process.
 */
public class AuthenticationFailureException extends Exception {
////    CONSTANTS
    private static final long serialVersionUID = -3599443772872210108L;

////    METHODS

    public AuthenticationFailureException() {
    }

    /**
     * Keeps the underlying cause so the original failure stays in the stack trace.
     */
    public AuthenticationFailureException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AuthenticationFailureException(String detailMessage) {
        super(detailMessage);
    }

    public AuthenticationFailureException(Throwable throwable) {
        super(throwable);
    }
}
