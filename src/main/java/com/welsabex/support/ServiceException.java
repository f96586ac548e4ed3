/*
 * A checked exception that carries only a detail message and no cause.
 */
package com.welsabex.support;

public class ServiceException extends Exception {
	public ServiceException(String detailMessage) {
		super(detailMessage);
	}
}
