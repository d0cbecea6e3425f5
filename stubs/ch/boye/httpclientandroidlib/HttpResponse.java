/*
 * Stand-in for httpclientandroidlib (a repackaged Apache HttpClient that no registry here serves):
 * the response, handing on the Apache HttpClient 4.0.1 response's status line and entity.
 */
package ch.boye.httpclientandroidlib;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;

/**
 * This is a class with only two getters, while the library's HttpResponse is an interface that
 * also carries headers and setters.
 */
public class HttpResponse {
	private final org.apache.http.HttpResponse response;

	public HttpResponse(org.apache.http.HttpResponse response) {
		this.response = response;
	}

	public StatusLine getStatusLine() {
		return response.getStatusLine();
	}

	public HttpEntity getEntity() {
		return response.getEntity();
	}
}
