/*
 * Checked exception for authentication failures that carries an integer result code next to its
 * message; the constants name the known codes, constructors without a code record OTHER, and
 * toString appends the code in parentheses.
 */
package com.evdafen.sa.utils;

public class AuthenticationException extends Exception {

    public static final int OTHER = 0;
    public static final int INVALID_CREDENTIALS = 1;
	public static final int PASSWORD_EXPIRED = 2; 
    public static final int NOT_ALLOWED = 3;
    public static final int TIMEOUT = 4;

	public static final int CONNECTION_FAILURE = 91;

	protected static final long serialVersionUID = 7398027109662027515L;

	protected int resultCode;

    public AuthenticationException() {
        super();

        resultCode = OTHER;
    }

    /**
     * Constructor of class AuthenticationException.
     *
     * @param str Error message
     */
    public AuthenticationException(String str) {
        super(str);

        resultCode = OTHER;
    }

    /**
     * Constructor of class AuthenticationException.
     *
     * @param str Error message
     * @param resultCode Result code
     */
    public AuthenticationException(String str, int resultCode) {
        super(str);

        // Any int is accepted here, including values outside the listed constants.
        this.resultCode = resultCode;
    }

	public int getResultCode() {
		return resultCode;
	}

	@Override
	public String toString() {
		// For a message "bad login" and code 1 this yields
		// "com.evdafen.sa.utils.AuthenticationException: bad login (1)".
		return super.toString() + " (" + resultCode + ")";
	}
}
