/*
 * Volley request whose reply is a JSON envelope unwrapped into a Result<T>. parseNetworkResponse
 * decodes the body, copies code, api, message, more and request into the Result, and converts the
 * data member into clazz with JsonUtils. Form fields, headers and upload parts are fixed at
 * construction and returned by the getter overrides.
 */
package com.dratator.dratator.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.utils.JsonUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SimpleRequest<T> extends Request<Result<T>> {
	public static final String TAG = "SimpleRequest";

	private final Response.Listener<Result<T>> mListener;

	private final Map<String, String> param;

	private Class<? extends T> clazz;

	private final List<UploadParam> mUploadParam;

	private Map<String, String> headers;

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null header map falls back to Request's default headers.
		return headers == null ? super.getHeaders() : headers;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return param;
	}

	@Override
	public List<UploadParam> getUploadParam() {
		return mUploadParam;
	}

	public SimpleRequest(int method, String url,
			Map<String, String> headerParam,
			Response.Listener<Result<T>> responseListener, Response.ErrorListener errorListener,
			Class<? extends T> clazz) {
		// Sends no form fields: params is an empty immutable map. Like the next constructor, it
		// passes no upload list.
		this(method, url, headerParam, null, Collections.<String, String> emptyMap(),
				responseListener, errorListener, clazz);
	}

	public SimpleRequest(int method, String url,
			Map<String, String> headerParam, Map<String, String> param,
			Response.Listener<Result<T>> responseListener, Response.ErrorListener errorListener,
			Class<? extends T> clazz) {
		this(method, url, headerParam, null, param, responseListener,
				errorListener, clazz);
	}

	public SimpleRequest(int method, String url,
			Map<String, String> headerParam, List<UploadParam> uploadParam,
			Map<String, String> param, Response.Listener<Result<T>> responseListener,
			Response.ErrorListener errorListener, Class<? extends T> clazz) {
		super(method, url, errorListener);
		this.mUploadParam = uploadParam;
		this.mListener = responseListener;
		this.headers = headerParam;
		this.clazz = clazz;
		this.param = param;
	}

	@Override
	protected Response<Result<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Result<T> result = new Result<T>();
			// org.json's opt methods return 0 or an empty string for missing members. An envelope
			// like {"code":200} therefore yields msg "", more 0 and request 0 instead of failing.
			JSONObject obj = new JSONObject(jsonString);
			result.serverCode = obj.optInt("code");
			result.api = obj.optString("api");
			result.msg = obj.optString("message");
			result.more = obj.optInt("more");
			try {
				result.request = obj.optInt("request");
			} catch (Exception e) {
				result.request = 0;
			}
			// optString also returns the JSON text of an object or array. So {"data":[{...}]}
			// becomes the string "[{...}]", which JsonUtils then parses into clazz.
			String gsonString = obj.optString("data");
			result.data = JsonUtils.fromJson(gsonString, clazz);
			return Response.success(result,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any exception thrown while decoding or parsing becomes a ParseError, which Volley
			// routes to the error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(Result<T> result) {
		// If no success listener was given, delivery does nothing.
		if (mListener != null) {
			mListener.onResponse(result);
		}
	}
}
