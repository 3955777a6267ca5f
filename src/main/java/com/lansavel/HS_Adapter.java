/*
 * Sends HTTP requests built from an HS_Config and returns each response body as one string,
 * retrying on failure. The three HttpClient operations share one DefaultHttpClient and one
 * pattern: build the request (getHttpPost or getHttpGet adds the domain prefix and copies every
 * non-null header), execute it, and read it with getResponse. On an IOException they sleep, double
 * the delay, and try again until maxAttamp attempts are spent, then return null.
 * postValuesByURLConnection uses the same loop, but opens a new URLConnection for each try and
 * treats a null result as a failure.
 */
package com.lansavel;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HS_Adapter extends HS_Abstarct 
{
	/**
	 * Created once per adapter and reused by post, get and postMultipartValues.
	 */
	private HttpClient httpclient;
	private HS_Config HsConfig;
	/**
	 * Supplies the jitter added to each call's starting back-off.
	 */
	private Random random;
	
	public HS_Adapter(final HS_Config hsConfig)
	{
		this.random = new Random();
		this.httpclient= new DefaultHttpClient();
		HsConfig =  hsConfig;
	}

	// Base back-off plus up to one second of random jitter
	private long getBackOffTime() {
		 // With the default 1000 ms base, nextInt(1000) adds 0 to 999, giving 1000 to 1999 ms.
		 return HsConfig.getBackOffMiliSec()+ this.random.nextInt(1000);
	 }

	@Override
	protected String post(final String httpURL, final List<NameValuePair> keyValues) {
		// The delay is drawn once per call and doubled after each failed try. For example, a start
		// of 1437 ms gives sleeps of 1437, 2874, 5748 and 11496 ms across five attempts, because
		// the last failure breaks out before sleeping.
		long backoff = getBackOffTime();
		
		// A maxAttamp of zero or less skips the loop and returns null without sending anything.
		for (int i = 1; i <= HsConfig.getMaxAttamp(); i++) 
		{
          try 
          {
        	  // Only an IOException leads to a retry. A non-200 status throws nothing here, so
        	  // getResponse returns an empty string and the loop ends on the first try.
        	  return getResponse(httpclient.execute(getHttpPost(httpURL, keyValues)));
          } 
          catch (IOException e) 
          {
        	  // After the final attempt there is nothing to wait for, so the loop exits and the
        	  // method returns null.
        	  if (i == HsConfig.getMaxAttamp()) {
                  break;
              }
          }
          
          try 
          {
              Thread.sleep(backoff);
          }catch (InterruptedException ersrv) {
              // Restoring the interrupt flag makes every later sleep in this loop throw at once,
              // so the remaining attempts run back to back with no delay.
              Thread.currentThread().interrupt();
          }

          backoff = backoff * 2;
			
		}
		// Reached only when every attempt threw; the caller receives null rather than an
		// exception.
		return null;
	}


	/**
	 * Uses the same retry schedule as post, but the parameters go into the query string through
	 * getHttpGet.
	 */
	@Override
	protected String get(final String httpURL, final List<NameValuePair> keyValues)throws ClientProtocolException, IllegalStateException 
	{
		long backoff = getBackOffTime();
		for (int i = 1; i <= HsConfig.getMaxAttamp(); i++) 
		{
	          try 
	          {
	        	  return getResponse(httpclient.execute(getHttpGet(httpURL, keyValues)));
	          } 
	          catch (IOException e) 
	          {
	        	  if (i == HsConfig.getMaxAttamp()) {
	                  break;
	              }
	          }
	          
	          try 
	          {
	              Thread.sleep(backoff);
	          }catch (InterruptedException ersrv) {
	              Thread.currentThread().interrupt();
	          }

	          backoff = backoff * 2;
				
			}
			return null;
	}

	/**
	 * Joins the body's lines with their line breaks removed, so a body with the lines "a" and "b"
	 * comes back as "ab". Any status other than 200 yields an empty string, not null and not an
	 * exception.
	 */
	private String getResponse(HttpResponse response) throws IllegalStateException, IOException {
		BufferedReader reader;
		InputStream content;
		HttpEntity entity;
		StringBuilder builder = new StringBuilder();
		
		StatusLine statusLine = response.getStatusLine();
        if(statusLine.getStatusCode() == HttpStatus.SC_OK)
        {
        	entity = response.getEntity();
        	content = entity.getContent();
        	// An InputStreamReader built without a charset decodes using the platform default
        	// charset.
        	reader = new BufferedReader(new InputStreamReader(content));
        	String line;
            while((line = reader.readLine()) != null) {
                builder.append(line);
            }

        } 
        else 
        {
            Log.e(MainActivity.class.toString(), "Failed to download file");
            // Releases the shared client's one connection for the next request.
            EntityUtils.consume(response.getEntity());
        }
        
		return builder.toString();
	}


	/**
	 * Joins the pairs as name=value with '&' between them and appends the result after '?'. Names
	 * and values are inserted exactly as given, with no URL encoding. For the pairs (a,1),(b,2)
	 * and the path "/p", the URL becomes the domain plus "/p?a=1&b=2". An empty list still appends
	 * a lone '?'.
	 */
	private HttpGet getHttpGet(String httpURL,final List<NameValuePair> keyValues) 
	{
		HttpGet httpget;
		if(keyValues != null)
		{
			StringBuilder bodyBuilder = new StringBuilder();
			Iterator<NameValuePair> iterator = keyValues.iterator();
	        NameValuePair parameter;
	        while (iterator.hasNext()) 
	        {
	            parameter = iterator.next();
	            bodyBuilder.append(parameter.getName()).append('=').append(parameter.getValue());
	            if (iterator.hasNext())
	            {
	                bodyBuilder.append('&');
	            }
	        }
	        if(bodyBuilder != null)
	        {
	        	 httpURL += "?"+bodyBuilder; 
	        }
		}
		
		// The domain prefix is added after the query is attached, so httpURL here is the path
		// relative to the configured domain.
		httpget = new HttpGet(getFullURL(httpURL));
        
        // Each header is sent only when its config value is non-null; getHttpPost repeats the same
        // eight checks.
        if(!HsConfig.isHostNull())
	        httpget.setHeader("Host", HsConfig.getHost());
	   if(!HsConfig.isUserAgentNull())
	        httpget.setHeader("User-Agent", HsConfig.getUserAgent());
	   if(!HsConfig.isAcceptNull())
	        httpget.setHeader("Accept", HsConfig.getAccept());
	   if(!HsConfig.isAcceptLanguageNull())
	        httpget.setHeader("Accept-Language", HsConfig.getAcceptLanguage());
	   if(!HsConfig.isCookieNull())
	        httpget.setHeader("Cookie", HsConfig.getCookie());
	   if(!HsConfig.isConnectionNull())
	        httpget.setHeader("Connection", HsConfig.getConnection());
	   if(!HsConfig.isRefererNull())
	        httpget.setHeader("Referer", HsConfig.getReferer());
	   if(!HsConfig.isContentTypeNull())
	        httpget.setHeader("Content-Type", HsConfig.getContentType());
		return httpget;
	}


	/**
	 * The domain and httpURL are joined with no separator, so domain "D" and path "/p" give "D/p".
	 * When no domain was given, getDomainName returns an empty string and httpURL must then be a
	 * complete URL.
	 */
	private String getFullURL(final String httpURL) {
		return  new StringBuilder().append(HsConfig.getDomainName()).append(httpURL).toString();
	}

	
	/**
	 * When keyValues is non-null, its pairs are sent as a URL-encoded form body. Passing null
	 * leaves the request with headers only.
	 */
	private HttpPost getHttpPost(final String httpURL, final List<NameValuePair> keyValues) throws UnsupportedEncodingException 
	{
		HttpPost httppost = new HttpPost(getFullURL(httpURL));
		if(!HsConfig.isHostNull())
	        httppost.setHeader("Host", HsConfig.getHost());
	   if(!HsConfig.isUserAgentNull())
	        httppost.setHeader("User-Agent", HsConfig.getUserAgent());
	   if(!HsConfig.isAcceptNull())
	        httppost.setHeader("Accept", HsConfig.getAccept());
	   if(!HsConfig.isAcceptLanguageNull())
	        httppost.setHeader("Accept-Language", HsConfig.getAcceptLanguage());
	   if(!HsConfig.isCookieNull())
	        httppost.setHeader("Cookie", HsConfig.getCookie());
	   if(!HsConfig.isConnectionNull())
	        httppost.setHeader("Connection", HsConfig.getConnection());
	   if(!HsConfig.isRefererNull())
	        httppost.setHeader("Referer", HsConfig.getReferer());
	   if(!HsConfig.isContentTypeNull())
	        httppost.setHeader("Content-Type", HsConfig.getContentType());
	   if(keyValues != null)
	   {
		   // UrlEncodedFormEntity encodes names and values, unlike the query string that
		   // getHttpGet builds.
		   HttpEntity enty =new UrlEncodedFormEntity(keyValues);
		   httppost.setEntity(enty);
	   }
	   return httppost;
	}


	/**
	 * The request and entity are rebuilt on every attempt, so each retry opens the files again and
	 * sends a fresh body.
	 */
	@Override
	protected String postMultipartValues(final String httpURL,final List<NameValuePair> textkeyValues, final List<NameValuePair> imagekeyValues) throws ClientProtocolException
	{
		MultipartEntity multiPartEntity; 
		HttpPost httppost;
		long backoff = getBackOffTime();
		
		for (int i = 1; i <= HsConfig.getMaxAttamp(); i++) 
		{
		 try 
         {
			 // Passing null keeps getHttpPost from attaching a form body, so the multipart entity
			 // set below is the only body.
			 httppost = getHttpPost(httpURL,null);
			 
			 multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		     
			 if(textkeyValues != null)
			 {
				 Iterator<NameValuePair> iterator = textkeyValues.iterator();
			     NameValuePair parameter;
			     while (iterator.hasNext()) 
			     {
			            parameter = iterator.next();
			            // Text parts are encoded with the config's charset, which is UTF-8 unless
			            // setCharSet changed it.
			            multiPartEntity.addPart(parameter.getName(),   new StringBody(parameter.getValue(),HsConfig.getCharSet()));
			     }
			        
			 }
			 if(imagekeyValues != null)
			 {
				 Iterator<NameValuePair> iterator = imagekeyValues.iterator();
			     NameValuePair parameter;
			     while (iterator.hasNext()) 
			     {
			            parameter = iterator.next();
			            // Each value is taken as a file path, and the file is read while the
			            // request is written. A file that cannot be opened raises an IOException,
			            // which counts as a failed attempt.
			            multiPartEntity.addPart(parameter.getName(), new FileBody(new File (parameter.getValue())));
			     }
			        
			 }
			 // The multipart entity's own type carries the boundary, so a configured one is dropped.
			 httppost.removeHeaders("Content-Type");
			 httppost.setEntity(multiPartEntity);
			 return getResponse(httpclient.execute(httppost));
         } 
         catch (IOException e) 
         {
       	  if (i == HsConfig.getMaxAttamp()) {
                 break;
             }
         }
         
         try 
         {
             Thread.sleep(backoff);
         }catch (InterruptedException ersrv) {
             Thread.currentThread().interrupt();
         }

         backoff = backoff * 2;
			
		}
		return null;
	}
	
	/**
	 * httpURL is used as given, without the domain prefix, and Content-Type is the only header
	 * sent. IO failures are caught here and return null, which the retry loop below retries.
	 */
	private String getURLConnectionResponse(final String httpURL, final String keyValues)
	{
		try 
		{
			 URL url = new URL(httpURL);
		     URLConnection urlConn = url.openConnection();
		     urlConn.setDoInput (true);
		     urlConn.setDoOutput (true);
		     urlConn.setUseCaches (false);
		     urlConn.setRequestProperty("Content-Type",HsConfig.getContentType());
		       
		     DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
		     // writeBytes writes only the low byte of each char, so characters above 255 do not
		     // arrive intact.
		     printout.writeBytes (keyValues);
		     printout.flush ();
		     // Closing the output completes the request body before the reply is read through
		     // getInputStream.
		     printout.close ();
		        
		     DataInputStream input = new DataInputStream( urlConn.getInputStream() );
		     StringBuilder strBuilder = new StringBuilder();
		     String str;
		     // Lines are joined with no separators, as in getResponse.
		     while (null != ((str = input.readLine())))
		     {
		        strBuilder.append(str);
		     }
		     input.close ();
		     return strBuilder.toString();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * In this method a failure usually arrives as a null result rather than an exception, so null
	 * is retried just as an exception is.
	 */
	@Override
	protected String postValuesByURLConnection(final String httpURL,final String keyValues)throws ClientProtocolException, IOException {
		long backoff = getBackOffTime();
		for (int i = 1; i <= HsConfig.getMaxAttamp(); i++) 
		{
	          try 
	          {
	        	  String response = getURLConnectionResponse(httpURL, keyValues);
	        	  // On the last attempt a null result is returned as is. On earlier attempts it
	        	  // falls through to the sleep and the doubled back-off.
	        	  if (response != null || i == HsConfig.getMaxAttamp()) {
	        		  return response;
	        	  }
	          } 
	          catch (Exception e) 
	          {
	        	  // Unchecked exceptions, which the helper does not catch, are retried the same
	        	  // way instead of propagating until the last attempt.
	        	  if (i == HsConfig.getMaxAttamp()) {
	                  break;
	              }
	          }
	          
	          try 
	          {
	              Thread.sleep(backoff);
	          }catch (InterruptedException ersrv) {
	              Thread.currentThread().interrupt();
	          }

	          backoff = backoff * 2;
				
			}
		return null;
	}
	
	
}
