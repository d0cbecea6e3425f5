/* Stand-in for httpclientandroidlib's HttpGet (not served here): Apache HttpClient 4.0.1's own. */
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet extends org.apache.http.client.methods.HttpGet {
	/**
	 * Only the String constructor exists here; the library's class also accepts a URI or no
	 * argument.
	 */
	public HttpGet(String uri) {
		super(uri);
	}
}
