/*
 * Stand-in for httpclientandroidlib's ContentEncodingHttpClient (not served here): runs the request
 * with Apache HttpClient 4.0.1's DefaultHttpClient.
 */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpClient;

public class ContentEncodingHttpClient implements HttpClient {
	@Override
	public HttpResponse execute(HttpGet request) throws IOException {
		// Unlike the library's class, this requests and decodes no gzip, and uses a new client
		// each call.
		return new HttpResponse(new DefaultHttpClient().execute(request));
	}
}
