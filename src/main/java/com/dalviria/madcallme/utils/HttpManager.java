/*
 * Sends form-encoded GET and POST requests through one shared Apache HttpClient that the static
 * initializer builds once. The GET and JSON paths read the server address from the main activity's
 * url_data_server string resource, while the plain POST takes its URL from the caller.
 * jsonPostRequest packs the name/value pairs into one JSON object and posts it as a single form
 * field through simplePostRequest. Each String variant wraps its HttpResponse sibling and reads
 * the body as UTF-8. Errors in either step are swallowed, so callers get null instead of an
 * exception.
 */
package com.dalviria.madcallme.utils;

import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpManager {

    /**
     * Shared by every request across threads, which works because it is built on
     * ThreadSafeClientConnManager below.
     */
    private final static HttpClient httpClient;

    static {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        // Without the Expect: 100-continue handshake, a POST body is sent at once instead of
        // waiting for an interim server reply.
        HttpProtocolParams.setUseExpectContinue(httpParams, false);

        // Ten seconds to connect and ten seconds of socket silence before a read fails.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);

        // Caps the pool at 100 connections in total, and a request waits up to 30 seconds for a
        // free one.
        ConnManagerParams.setMaxTotalConnections(httpParams, 100);
        ConnManagerParams.setTimeout(httpParams, 30000);

        // Create and initialize scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will use the HttpClient.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(cm, httpParams);
    }

    public static HttpResponse simpleGetRequest(List<NameValuePair> query) {
        HttpResponse resData = null;
        try {
            // Pairs are form-encoded, e.g. (a,1),(b,"x y") gives "a=1&b=x+y", and appended
            // straight to the URL with no '?' added, so the resource value has to supply it.
            String param = URLEncodedUtils.format(query, HTTP.UTF_8);
            String urlDataServer = VoiceChangerGame.getInstance().getMainActivity().getString(R.string.url_data_server);
            System.out.println("url = " + urlDataServer + param);
            System.out.println("query = " + query);
            HttpGet httpget = new HttpGet(urlDataServer + param);
            // Any failure, including no main activity, leaves resData null.
            resData = httpClient.execute(httpget);
        } catch (Exception e) {
        }

        return resData;
    }

    public static String simpleGetRequestString(List<NameValuePair> query) {
        HttpResponse resData = simpleGetRequest(query);
        String responseString = null;
        try {
            // A failed request gives a null resData, whose NullPointerException is caught here, so
            // the result is null.
            responseString = EntityUtils.toString(resData.getEntity(), HTTP.UTF_8);
        } catch (Exception e) {
        }

        return responseString;
    }

    public static HttpResponse simplePostRequest(String urlDataServer, List<NameValuePair> query)  {
        HttpResponse resData = null;
        try {
            System.out.println("url = " + urlDataServer);
            System.out.println("query = " + query);
            HttpPost httpPost = new HttpPost(urlDataServer);
			httpPost.setEntity(new UrlEncodedFormEntity(query, HTTP.UTF_8));
            // Only IOException is caught, which covers an encoding failure in the entity;
            // unchecked exceptions reach the caller.
            resData = httpClient.execute(httpPost);
        } catch (IOException e) {
        }

        return resData;
    }

	public static String simplePostRequestString(String urlDataServer, List<NameValuePair> query) {
		HttpResponse resData = simplePostRequest(urlDataServer, query);
        String responseString = null;
        try {
            // As with GET, a null response from a failed POST ends as a caught exception and a
            // null result.
            responseString = EntityUtils.toString(resData.getEntity(), HTTP.UTF_8);
        } catch (Exception e) {
        }

        return responseString;
	}
	
	public static HttpResponse jsonPostRequest(List<NameValuePair> query) {
		HttpResponse resData = null;
		try {
			String urlDataServer = VoiceChangerGame.getInstance().getMainActivity().getString(R.string.url_data_server);
			
			// create json string
			JSONObject holder = new JSONObject();
			// JSONObject.put replaces an existing key, so repeated names keep the last value:
			// (a,1),(a,2) gives {"a":"2"}.
			for(NameValuePair n : query) {
				holder.put(n.getName(), n.getValue());
			}
			System.out.println("query = " + holder.toString());
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			// The whole object travels as one form field, so the body reads
			// json=%7B%22a%22%3A%222%22%7D after URL encoding.
			form.add(new BasicNameValuePair("json", holder.toString()));
			resData = simplePostRequest(urlDataServer, form);
			
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return resData;
	}
	
	public static String jsonPostRequestString(List<NameValuePair> query) {
        HttpResponse resData = jsonPostRequest(query);
        String responseString = null;
        try {
            responseString = EntityUtils.toString(resData.getEntity(), HTTP.UTF_8);
            System.out.println("resData = " + responseString);
        } catch (Exception e) {
        	System.out.println(e.toString());
        }
		
		return responseString;
	}
}
