package com.melrerel.exceptions;

import com.melrerel.connection.JSONServerClient;

/**
 * ServiceNotAvailableException is thrown when there is no network or other service unavailable
 */
public class ServiceNotAvailableException extends MelrerelException {
	public ServiceNotAvailableException(String message) {
		super(message);
	}
	/**
	 * Prefixes the message with the client's toString(), so a null client throws
	 * NullPointerException here instead of building the exception.
	 */
	public ServiceNotAvailableException(JSONServerClient client, String message) {
		super(client.toString()+" "+message);
	}
}
