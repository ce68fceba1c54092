/*
 * Volley error type holding an integer errorCode and an optional NetworkResponse. It matches
 * MyVolleyError, except that toString returns only fixed user-facing text and never the code or
 * the message.
 */
package com.dratator.dratator.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

@SuppressWarnings("serial")
public class MyVollleyError extends VolleyError{

	private int errorCode;
	
	public final NetworkResponse networkResponse;

	public MyVollleyError() {
		networkResponse = null;
	}

	public MyVollleyError(NetworkResponse response) {
		networkResponse = response;
	}

	public MyVollleyError(int code) {
		
		this.networkResponse = null;
		this.errorCode = code;

	}

	public MyVollleyError(String exceptionMessage) {
		super(exceptionMessage);
		networkResponse = null;
	}

	public MyVollleyError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
		networkResponse = null;
	}

	public MyVollleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
	
	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		// 404 maps to the network-unavailable message. Every other code, including the 0 left by
		// all constructors except the int one, yields the generic request-failed text.
		if (errorCode == 404) {
			return "当前网络不可用，请检查网络设置";
		}
		return "请求失败";
	}
}
