/*
 * Sends HTTP GET and form-encoded POST requests and returns either the response body or an error
 * code as a string, using the same codes AsyncLoader turns into response numbers: "1" for a
 * non-200 status or empty body, "2" for an I/O failure, "3" for a protocol error. The list-based
 * doPost and doGet build a fresh client with 30-second timeouts on each call, while the map-based
 * doPost reuses one static client and prefixes BASE_URL. Each call blocks until the server answers
 * or a timeout passes, so these suit a background thread such as AsyncLoader's worker, since
 * Android rejects network calls on the main thread.
 */
package com.renvovik.oppein.net;

import com.renvovik.oppein.utils.CheckUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequestUtils {


	private static final String ERROR_REQUEST = "1";
	
	private static final String ERROR_IO = "2";

	private static final String ERROR_PROTOCOL = "3";
	
	private static final String BASE_URL = "";
	
	/**
	 * Used only by the map-based doPost; built once when the class loads, with the same timeouts
	 * as the per-call clients.
	 */
	private static HttpClient httpClient;
	
	static {
		
		// 设置HTTP连接超时
		HttpParams httpParams = new BasicHttpParams();
		// Connect and socket read timeouts are both 30000 ms, so a stalled server fails the call
		// with an IOException after about 30 seconds, which becomes "2".
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		httpClient = new DefaultHttpClient(httpParams);
	}
	
	public static String doPost(String url, List<NameValuePair> nameValuePairs){
		
		String response;
		
		// 设置HTTP连接超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);

		try {
			
			// Parameters go out as UTF-8 form fields; UnsupportedEncodingException is an
			// IOException, so a failure here also yields "2".
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			// Parameters are printed only after the request has completed.
			for(NameValuePair na: nameValuePairs){
				
				System.out.println(na.toString());
			}
			
			System.out.println(url + " code------->" + httpResp.getStatusLine().getStatusCode());
			// Any status other than 200, other 2xx codes included, becomes "1" without the body
			// being read.
			if (HttpStatus.SC_OK != httpResp.getStatusLine().getStatusCode()) {

				response = ERROR_REQUEST;
			} else {

				response = EntityUtils.toString(httpResp.getEntity());
				System.out.println("返回结果是------->" + response);
				
				// A body that CheckUtils.isEmpty accepts is reported as "1" instead of being
				// returned.
				if (CheckUtils.isEmpty(response)) {

					response = ERROR_REQUEST;
				}
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
			response = ERROR_PROTOCOL;
		} catch (IOException e) {
			
			e.printStackTrace();
			response = ERROR_IO;
		}
		return response;
	}
	
	/**
	 * Same flow as the list-based doPost but with no body; the url is used as given, without
	 * BASE_URL.
	 */
	public static String doGet(String url) {

		String response;

		// 设置HTTP连接超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);

		try {
			HttpResponse httpResp = httpClient.execute(httpGet);

			System.out.println(url + " code------->" + httpResp.getStatusLine().getStatusCode());
			
			if (HttpStatus.SC_OK != httpResp.getStatusLine().getStatusCode()) {

				response = ERROR_REQUEST;
			} else {

				response = EntityUtils.toString(httpResp.getEntity());
				System.out.println("返回结果是------->" + response);
				
				if (CheckUtils.isEmpty(response)) {

					response = ERROR_REQUEST;
				}
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
			
			response = ERROR_PROTOCOL;
		} catch (IOException e) {
			
			e.printStackTrace();
			
			response = ERROR_IO;
		}
		return response;
	}
	
	public static String doPost(String requestUrl, final Map<String, String> params){
		
		String responseStr;
		
		// BASE_URL is prepended to requestUrl before the request is built.
		HttpPost httpPost = new HttpPost(BASE_URL + requestUrl);
		
		HttpResponse response = null;
		
		try {
			
			// A null or empty map sends a POST with no entity rather than an empty form.
			if (params != null && params.size() > 0) {

				List<NameValuePair> paramLists = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					paramLists.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(paramLists, "UTF-8"));
			}

			response = httpClient.execute(httpPost);
			final int httpCode = response.getStatusLine().getStatusCode();
			
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					
					System.out.println(entry.getKey() + " " + entry.getValue() + "\n");
				}
			}
			
			System.out.println(requestUrl + "---httpcode-->" + httpCode);
			
			if (HttpStatus.SC_OK == httpCode) {

				// Reading the body to its end also frees the shared client's connection, as the
				// non-200 branch does with consume.
				responseStr = EntityUtils.toString(response.getEntity());
				System.out.println("---response-->" + responseStr);
				
				if (CheckUtils.isEmpty(responseStr)) {
					
					responseStr = ERROR_REQUEST;
				}
			
			
			} else {
				// 释放共用客户端的连接, 否则之后的请求都会失败
				EntityUtils.consume(response.getEntity());
				responseStr = ERROR_REQUEST;
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
			
			responseStr = ERROR_PROTOCOL;
		} catch (IOException e) {

			e.printStackTrace();
			
			responseStr = ERROR_IO;
		}
		
		return responseStr;
	}
}
