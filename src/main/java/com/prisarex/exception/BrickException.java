/*
 * Unchecked exception for framework failures, built from a message and optionally a wrapped cause.
 */
package com.prisarex.exception;

public class BrickException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BrickException(String string) {
        super(string);
    }

    public BrickException(String message, Throwable cause) {
		super(message, cause);
	}
}
