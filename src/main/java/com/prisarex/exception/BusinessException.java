package com.prisarex.exception;

/**
 * A failure meant for the caller, whose message is shown as it is. Unchecked, like BrickException.
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BusinessException(String string) {
        super(string);
    }
}
