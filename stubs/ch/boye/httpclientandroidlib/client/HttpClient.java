/* Stand-in for httpclientandroidlib's HttpClient (not served here); see stubs/ in README.md. */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.IOException;

public interface HttpClient {
	/**
	 * Only this execute exists here, unlike the library's many overloads.
	 */
	HttpResponse execute(HttpGet request) throws IOException, ClientProtocolException;
}
