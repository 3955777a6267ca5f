/*
 * Turns the string body returned by the inherited post, get and multipart methods into a Jsoup
 * Document, a JSONObject, a JSONArray or a namespace-aware XmlPullParser. Each public method makes
 * one request and then one parse, and every request goes through HS_Adapter's retry loop and
 * shared client. getInstance keeps one static instance, so callers that use it share one client
 * and one config.
 */
package com.lansavel;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class HS_NetworkService extends HS_Adapter
{
	/**
	 * Set by the first getInstance call and never replaced afterwards.
	 */
	static HS_NetworkService hsNetworkService;
	Context context;
	HS_Config hsConfig;
	
	/**
	 * The config is passed to HS_Adapter, which keeps it for building every request.
	 */
	public HS_NetworkService(Context context,final HS_Config hsConfig)
	{
		super(hsConfig);
	}
	
	public Document HtmlResponseFromPost(final String httpURL, final List<NameValuePair> textkeyValues) throws ClientProtocolException, IOException
	{
		// When every attempt fails, post returns null and that null goes straight to the parser. A
		// non-200 reply instead gives an empty string.
		return Jsoup.parse(post(httpURL, textkeyValues));
	}
	
	public Document HtmlResponseFromMultipartPost(final String httpURL, final List<NameValuePair> textkeyValues, List<NameValuePair> imagekeyValues) throws ClientProtocolException, IOException
	{
		return Jsoup.parse(postMultipartValues(httpURL, textkeyValues, imagekeyValues));
	}
	
	public Document HtmlResponseFromGet(final String httpURL, final List<NameValuePair> textkeyValues)throws ClientProtocolException, IOException
	{
		return Jsoup.parse(get(httpURL, textkeyValues));
	}
	
	public JSONObject JSONObjectFromMultipartPost(final String httpURL, final List<NameValuePair> textkeyValues, List<NameValuePair> imagekeyValues) throws  ClientProtocolException, JSONException, IOException
	{
		return getJSONObject(postMultipartValues(httpURL, textkeyValues, imagekeyValues));
	}
	
	public JSONObject JSONObjectFromPost(final String httpURL, final List<NameValuePair> textkeyValues) throws  ClientProtocolException, JSONException, IOException
	{
		return getJSONObject(post(httpURL, textkeyValues));
	}

	public JSONObject JSONObjectFromGet(final String httpURL,final List<NameValuePair> textkeyValues) throws  ClientProtocolException, JSONException, IOException
	{
		return getJSONObject(get(httpURL, textkeyValues));
	}
	
	public JSONArray JSONArrayFromMultipartPost(final String httpURL, final List<NameValuePair> textkeyValues, List<NameValuePair> imagekeyValues) throws  ClientProtocolException, JSONException, IOException
	{
		return getJSONArray(postMultipartValues(httpURL, textkeyValues, imagekeyValues));
	}
	
	public JSONArray JSONArrayFromPost(final String httpURL, final List<NameValuePair> textkeyValues) throws  ClientProtocolException, JSONException, IOException
	{
		return getJSONArray(post(httpURL, textkeyValues));
	}

	public JSONArray JSONArrayFromGet(final String httpURL,final List<NameValuePair> textkeyValues) throws  ClientProtocolException, JSONException, IOException
	{
		return getJSONArray(get(httpURL, textkeyValues));
	}
	
	private JSONArray getJSONArray(final String resp) throws JSONException
	{
		// A non-200 reply gives an empty body, which is not valid JSON, so this constructor throws
		// JSONException; getJSONObject behaves the same way.
		return new JSONArray(resp);
	}
	
	private JSONObject getJSONObject(final String resp) throws JSONException
	{
		return new JSONObject(resp);
	}
	
	public  XmlPullParser XmlPullParserFromMultipartPost(final String httpURL, final List<NameValuePair> textkeyValues,final List<NameValuePair> imagekeyValues) throws ClientProtocolException, XmlPullParserException, IOException
	{
		return getPullParser(postMultipartValues(httpURL, textkeyValues,imagekeyValues));
	}
	
	public XmlPullParser XmlPullParserFromPost(final String httpURL, final List<NameValuePair> textkeyValues) throws ClientProtocolException, XmlPullParserException, IOException
	{
		return getPullParser(post(httpURL, textkeyValues));
	}
	
	public  XmlPullParser XmlPullParserFromGet(final String httpURL, final List<NameValuePair> textkeyValues) throws ClientProtocolException, XmlPullParserException, IOException
	{
		return getPullParser(get(httpURL, textkeyValues));
	}
	
	private XmlPullParser getPullParser(final String resp) throws XmlPullParserException
	{
		// A new factory and parser are made on each call, so each returned parser is independent
		// and starts at the beginning of the body.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(resp));
		return xpp;
	}

	
	 /**
	  * Only the first call's context and config take effect; later calls return that same instance
	  * whatever they pass.
	  */
	 public static HS_NetworkService getInstance(final Context context, final HS_Config hsConfig) 
	 {
		 if(hsNetworkService == null) {
			 hsNetworkService = new HS_NetworkService(context,hsConfig);
	      }
	      return hsNetworkService;
	  }
}
