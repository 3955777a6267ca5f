/*
 * Holds the per-service settings that HS_Adapter reads each time it builds a request. These are an
 * optional domain prefix, eight optional header values, the charset for multipart text parts, and
 * the retry schedule. Header fields stay null until set, and nothing is validated, so the adapter
 * uses whatever values are present at the moment a request is built.
 */
package com.lansavel;

import java.nio.charset.Charset;

public final class HS_Config {
	/**
	 * A null header field means that header is not sent, while an empty string is still sent.
	 * domainName comes only from the constructor.
	 */
	private String domainName,host,userAgent,accept,contentType,acceptLanguage,cookie,connection,referer;
	/**
	 * Applied only to multipart text parts; form bodies and responses do not use it.
	 */
	private Charset characterSet = Charset.forName("UTF-8");
	/**
	 * The starting delay before jitter is added; each further retry doubles it.
	 */
	private int backOffMiliSec = 1000;
	/**
	 * Counts the first try as an attempt. The default of 5 allows four sleeps between tries.
	 */
	private int maxAttamp = 5;

	public HS_Config(final String serviceURL)
	{
		this.domainName = serviceURL;
	}

	public String getDomainName() {
		// A null service URL yields an empty prefix, so request paths must then be complete URLs.
		return isSingleDomain()? this.domainName :"";
	}
	/**
	 * @return the backOffMiliSec
	 */
	public int getBackOffMiliSec() {
		return backOffMiliSec;
	}



	/**
	 * @param backOffMiliSec the backOffMiliSec to set
	 */
	public void setBackOffMiliSec(int backOffMiliSec) {
		this.backOffMiliSec = backOffMiliSec;
	}



	/**
	 * @return the maxAttamp
	 */
	public int getMaxAttamp() {
		return maxAttamp;
	}



	/**
	 * @param maxAttamp the maxAttamp to set
	 */
	public void setMaxAttamp(int maxAttamp) {
		this.maxAttamp = maxAttamp;
	}



	protected void setCharSet(final String charSetName)
	{
		 // Charset.forName throws for an unknown or unsupported name, which leaves the previous
		 // charset in place.
		 characterSet = Charset.forName(charSetName) ;
	}



	protected Charset getCharSet() {
		return characterSet;
	}



	protected final boolean isSingleDomain()
	{
		if(this.domainName != null)
			return true;
		return false;
	}


	protected  String getHost() {
		return host;
	}


	protected void setHost(String host) {
		this.host = host;
	}


	/**
	 * Each of these is...Null checks decides whether HS_Adapter adds the matching header to a
	 * request.
	 */
	protected boolean isHostNull() {
		if(host == null)
			return true;
		return false;
	}


	protected String getUserAgent() {
		return userAgent;
	}


	protected void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}


	protected boolean isUserAgentNull() {
		if(userAgent == null)
			return true;
		return false;
	}


	protected String getAccept() {
		return accept;
	}


	protected void setAccept(String accept) {
		this.accept = accept;
	}


	protected boolean isAcceptNull() {
		if(accept == null)
			return true;
		return false;
	}


	protected String getAcceptLanguage() {
		return acceptLanguage;
	}


	protected void setAcceptLanguage(String acceptLanguage) {
		this.acceptLanguage = acceptLanguage;
	}


	protected boolean isAcceptLanguageNull() {
		if(acceptLanguage == null)
			return true;
		return false;
	}


	protected String getCookie() {
		return cookie;
	}


	protected void setCookie(String cookie) {
		this.cookie = cookie;
	}


	protected boolean isCookieNull() {
		if(cookie == null)
			return true;
		return false;
	}


	protected  String getConnection() {
		return connection;
	}


	protected void setConnection(String connection) {
		this.connection = connection;
	}


	protected boolean isConnectionNull() {
		if(connection == null)
			return true;
		return false;
	}


	protected String getReferer() {
		return referer;
	}


	protected void setReferer(String referer) {
		this.referer = referer;
	}


	protected boolean isRefererNull() {
		if(referer == null)
			return true;
		return false;
	}

	protected String getContentType() {
		return contentType;
	}

	protected void setContentType(String contentType) {
		this.contentType = contentType;
	}

	protected boolean isContentTypeNull() {
		if(contentType == null)
			return true;
		return false;
	}




}
