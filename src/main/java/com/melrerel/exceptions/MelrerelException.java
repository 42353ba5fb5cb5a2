package com.melrerel.exceptions;

/**
 * Base of the SDK's exceptions; unchecked, so static initializers can call methods that declare it.
 */
public class MelrerelException extends RuntimeException {
	/**
	 * Carries only a message; no cause is kept.
	 */
	public MelrerelException(String message) {
		super(message);
	}
}
