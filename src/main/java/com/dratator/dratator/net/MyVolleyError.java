/*
 * Volley error type that carries an integer errorCode and an optional NetworkResponse.
 * getErrorCode returns the code, and toString turns code 404 into a user-facing
 * network-unavailable message and any other code into the code plus the message.
 */
package com.dratator.dratator.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

@SuppressWarnings("serial")
public class MyVolleyError extends VolleyError{

	private int errorCode;
	
	public final NetworkResponse networkResponse;

	public MyVolleyError() {
		networkResponse = null;
	}

	public MyVolleyError(NetworkResponse response) {
		networkResponse = response;
	}

	/**
	 * Only this constructor sets errorCode; every other constructor leaves it at 0.
	 */
	public MyVolleyError(int code) {
		
		this.networkResponse = null;
		this.errorCode = code;

	}

	public MyVolleyError(String exceptionMessage) {
		super(exceptionMessage);
		networkResponse = null;
	}

	public MyVolleyError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
		networkResponse = null;
	}

	public MyVolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
	
	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		if (errorCode == 404) {
			return "当前网络不可用，请检查网络设置";
		}
		return "VolleyError [errorCode=" + errorCode + ", message="
				+ getMessage() + "]";
	}
}
