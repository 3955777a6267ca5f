/*
 * Declares the four request operations that HS_Adapter implements: a form POST, a multipart POST,
 * a GET with query parameters, and a raw-string POST. Each takes a path or URL and its parameters,
 * and returns the response body as a string.
 */
package com.lansavel;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

public abstract class HS_Abstarct {
	protected abstract String post(final String httpURL, final List<NameValuePair> keyValues) throws ClientProtocolException, IOException;
	
	protected abstract String postMultipartValues(final String httpURL, final List<NameValuePair> textkeyValues, final List<NameValuePair> imagekeyValues) throws ClientProtocolException, IOException;
	
	protected abstract String get(final String httpURL, final List<NameValuePair> keyValues) throws ClientProtocolException, IOException;
	
	
	/**
	 * Here keyValues is one pre-built body string, not a list of name-value pairs.
	 */
	protected abstract String postValuesByURLConnection(final String httpURL,final String keyValues) throws ClientProtocolException, IOException;


}
