/*
 * Sends one HTTP GET or POST with Apache HttpClient and returns the outcome as a map. Callers set
 * timeouts, query parameters and headers on the instance first. doGet appends the parameters to
 * the URL, doPost sends them as a UTF-8 form body, and both attach every stored header. The
 * DefaultHttpClient is created on first use and reused, and its parameters are rebuilt from the
 * current fields on each request. Parameters and headers accumulate and are never cleared, so a
 * reused instance sends them again.
 */
package com.X.android.minisdk.http;

import android.util.Log;

import com.X.android.minisdk.callback.TextUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class SimpleHttpClient {
	
	/**
	 * Milliseconds, 6000 until setConnectTimeout changes it; applied at the next createClient.
	 */
	private int connectTimeout = 6000;
	
	 private boolean redirecting = true;
	 
	 private List headers = null;
	 
	/**
	 * Written to "http.protocol.expect-continue"; false keeps requests from waiting for a 100
	 * Continue reply.
	 */
	private boolean expectContinue;
	private DefaultHttpClient httpClient;
	
	 /**
	  * Query or form parameters keyed by name; a repeated name keeps only its last value.
	  */
	 private HashMap queryParams = null;
	 
	private int socketTimeout = 6000;
	private String scheme;
	
	
	
	public SimpleHttpClient(){
		this.expectContinue = false;
		this.scheme = "file";
		httpClient = null;
	
	}
	
	private static final String buildUrl(String url, HashMap params){
		StringBuilder sb = new StringBuilder(url);
    	
    	if(params != null && params.size() > 0){
    		sb.append("?");
    		
    		Set keys = params.keySet();
    		try {
    			
    		
    		Iterator iterator = keys.iterator();
    		String charset = "UTF-8";
    		
    		while (iterator.hasNext()) {
    			String key = (String) iterator.next();
    			String value = (String) params.get(key);
    			key = URLEncoder.encode(key, charset);
    			sb.append(key);
    			sb.append("=");
    			value = URLEncoder.encode(value, charset);
    			sb.append(value);
    			
    			boolean hasNext = iterator.hasNext();
    			if (hasNext) {
    			    sb.append("&");
    			}
    		
    		}
    		
    		} catch(UnsupportedEncodingException e){
    			e.printStackTrace();
    		}
    		
    	}
    	
    	url = sb.toString();
   
		return url;
	}
	
	/**
	 * "code" holds the status, or -1 together with "error" when response is null. "content" holds
	 * the body text only if there is an entity, and "headers" holds the Header array. On a parse
	 * or read failure the map keeps only the keys put before it.
	 */
	private static final Map toResultMap(HttpResponse response){
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (response == null) {
			map.put("code", -1);
			map.put("error", "No Response");
		} else {
			try {
				map.put("code", response.getStatusLine().getStatusCode());
				if (response.getEntity() != null) {
					String s = EntityUtils.toString(response.getEntity());
					map.put("content", s);
				}

				Header[] headers = response.getAllHeaders();
				map.put("headers", headers);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return map;
	}
	
	/**
	 * Keeps one client per instance but replaces its parameters on each call, so timeout or
	 * redirect changes made between requests take effect.
	 */
	private final DefaultHttpClient createClient(){
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		
		
		 BasicHttpParams params = new BasicHttpParams();
		 HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		 HttpConnectionParams.setSoTimeout(params, socketTimeout);
		 HttpClientParams.setRedirecting(params, redirecting);
		 
		 httpClient.setParams(params);
		 HttpParams httpClientParams = httpClient.getParams();
		 httpClientParams.setBooleanParameter("http.protocol.expect-continue", expectContinue);
		
		return httpClient;
	}
	
	
	
	
	/**
	 * Any exception from execute yields an empty map, so callers must expect "code" and "content"
	 * to be absent.
	 */
	public final Map doGet(String url){
		
		String requestUrl = buildUrl(url, queryParams);
		
		
		
		HttpGet get = new HttpGet(requestUrl);
		 if(this.headers != null){
			 Iterator iterator = headers.iterator();
			 while (iterator.hasNext()){
				 Header header = (Header) iterator.next();
				 get.addHeader(header);
			 }
			 
		 }
		 
		 DefaultHttpClient httpClient = this.createClient();
		 try {
			 
			 Log.d("HttpClient", "doGetRequest:"+requestUrl);
			 HttpResponse response = httpClient.execute(get);
			 return toResultMap(response);
		 
		 } catch(IOException e){
			 e.printStackTrace();
		 } catch(Exception e){
			 e.printStackTrace();
		 }
		
		
		return new HashMap();
	}
	
	
	public final void setConnectTimeout(int timeout){
		connectTimeout = timeout;
		
	}
	
	/**
	 * Fills the map used by both doGet and doPost, creating it on first call.
	 */
	public final void addParam(String name, String value){
		if(queryParams == null){
			queryParams = new HashMap<String, String>();
			
		}
		queryParams.put(name, value);
	}
	
	public final void addHeader(Header header){
		if(headers == null){
			headers = new ArrayList();
		}
		headers.add(header);
	}
	
	/**
	 * Unlike doGet, the parameters go in the request body, not the URL. On exception the message
	 * is logged and an empty map is returned.
	 */
	public final Map doPost(String url){
		
		Map result = null;
		List pairs = null;
		
		HashMap params = this.queryParams;
		pairs = new ArrayList();
		
		if(params != null && params.size() > 0){
			Iterator iterator = params.keySet().iterator();
			while(iterator.hasNext()){
				String key = (String) iterator.next();
				String value = (String) params.get(key);
				BasicNameValuePair basicParam = new BasicNameValuePair(key, value);
				pairs.add(basicParam);
			}
		}
		
		result = new HashMap();
		
		DefaultHttpClient httpClient = this.createClient();
		try {
		
			HttpPost httpPost = new HttpPost(url);
			if (headers != null) {
				Iterator iterator = headers.iterator();

				while (iterator.hasNext()) {
					Header header = (Header) iterator.next();
					httpPost.addHeader(header);
				}

			}
			// An empty pair list still sets an empty form entity.
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			return toResultMap(response);
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("HttpClient", TextUtil.nullToString(e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("HttpClient", TextUtil.nullToString(e.getMessage()));
		}
		
		
		return result;
	}
	
	public final void setSocketTimeout(int timeout){
		socketTimeout = timeout;
		
	}
	 
	 
}
