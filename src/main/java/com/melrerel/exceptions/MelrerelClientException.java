package com.melrerel.exceptions;

/**
 * Thrown when the REST client cannot be used.
 */
public class MelrerelClientException extends MelrerelException {
	/**
	 * Unchecked like its base, so callers need not catch it.
	 */
	public MelrerelClientException(String message) {
		super(message);
	}
}
