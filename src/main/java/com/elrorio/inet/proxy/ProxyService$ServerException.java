/*
 * Raised when a proxy answers but refuses the request; because it extends IOException, it fits the
 * openProxy throws clause without wrapping.
 */
package com.elrorio.inet.proxy;

import java.io.IOException;

public class ProxyService$ServerException extends IOException {

    private static final long serialVersionUID = 6180410779599980205L;

	public static int flag = 0;

	public ProxyService$ServerException() {
	}

	public ProxyService$ServerException(String s) {
		super(s);
	}

	public ProxyService$ServerException(String s, Throwable throwable) {
		super(s, throwable);
	}

	/**
	 * Takes the cause's message, or the cause's toString when that message is null; a null
	 * throwable throws NullPointerException here.
	 */
	public ProxyService$ServerException(Throwable throwable) {
		super(
				((throwable.getMessage() != null) ? throwable.getMessage()
						: throwable.toString()), throwable);
	}
}
