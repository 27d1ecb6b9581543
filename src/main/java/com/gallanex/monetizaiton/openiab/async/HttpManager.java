/*
 * Sends HTTP POST requests to the monetization server through one shared, thread-safe client built
 * when the class loads. Two of the methods read the target URL from the saved server setting, and
 * one takes it as an argument. Bodies are either URL-encoded form fields or the text json=
 * followed by a JSON object. I/O failures give a null result rather than an exception.
 */
package com.gallanex.monetizaiton.openiab.async;

import android.content.Context;

import com.gallanex.monetizaiton.openiab.PrefsSettingsHelper;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpManager
{
    /**
     * Shared by all requests and threads; the pooled manager allows up to 100 connections in
     * total.
     */
    private static final HttpClient httpClient;
    
    static {
        
        final HttpParams params = new BasicHttpParams();
        
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // With Expect: 100-continue off, each POST sends its body at once instead of waiting for
        // an interim reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        
        // Connecting and reading each give up after 10000 ms, and waiting for a free pooled
        // connection gives up after 30000 ms. These timeouts are IOExceptions, so they end as a
        // null result.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
                
        ConnManagerParams.setMaxTotalConnections(params, 100);
        ConnManagerParams.setTimeout(params, 30000);
 
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry); 
       
        httpClient = new DefaultHttpClient(manager, params);
    }
    
    /**
     * Posts already-serialized JSON after a json= prefix to an explicit URL. The response is
     * returned unread, so the caller must consume its entity to free the pooled connection.
     */
    public static HttpResponse simplePostRequest(String urlDataServer, String params) {
    	HttpResponse response = null;        
        try {
        	
        	HttpPost postMethod = new HttpPost(urlDataServer);
        	
        	StringEntity se = new StringEntity("json="+params);
    		se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
        	
        	postMethod.setEntity(se);
        	response = httpClient.execute(postMethod);
        } catch (IOException e) {
        	return null;
        }
        return response;
    }
    
    /**
     * Sends the pairs as a UTF-8 URL-encoded form to the saved server URL; only IOException is
     * turned into null.
     */
    public static HttpResponse simplePostRequest(List<NameValuePair> query, Context context) {
    	HttpResponse response = null;        
        try {
        	
        	String urlDataServer = PrefsSettingsHelper.getPrefSettingsServer(context);
            System.out.println("url = "+urlDataServer);
        	
        	HttpPost postMethod = new HttpPost(urlDataServer);        	
        	postMethod.setEntity(new UrlEncodedFormEntity(query, "UTF-8"));
        	response = httpClient.execute(postMethod);
        } catch (IOException e) {
        	return null;
        }
        return response;
    }
    
    /**
     * Packs the pairs into one JSON object and posts json= plus that object in UTF-8 to the saved
     * server URL. A repeated name keeps the later value: a=1 then a=2 sends {"a":"2"}. Any
     * exception, not only an I/O one, gives null.
     */
    public static HttpResponse jsonPostRequest(List<NameValuePair> query, Context context) {
    	HttpResponse response = null;        
        try {        	
            String urlDataServer = PrefsSettingsHelper.getPrefSettingsServer(context);        	
            HttpPost postMethod = new HttpPost(urlDataServer);
            System.out.println("url = "+urlDataServer);

        	JSONObject holder = new JSONObject();
        	
    		for(NameValuePair p : query) {
    			holder.put(p.getName(), p.getValue());
    		}
    		
    		postMethod.setEntity(new StringEntity("json="+holder.toString(), "UTF-8"));
    		
    		response = httpClient.execute(postMethod);
        } catch (Exception e) {
        	System.out.println(e.toString());
        	return null;
        }
        return response;
    }
    
    /**
     * Returns the response body as UTF-8 text, or null. A null from jsonPostRequest throws inside
     * the try, so a failed request also ends as null, and reading the body releases the
     * connection.
     */
    public static String jsonPostRequestString(List<NameValuePair> query, Context context) {
    	String resData = null;
    	HttpResponse httpResponse = jsonPostRequest(query, context);
        try {
                    	
        	resData = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
        	
        } catch (Exception e) {
        	System.out.println(e.toString());
        	return null;
        }
        return resData;
    }
    
}
