/* Stand-in for httpclientandroidlib's ClientProtocolException (not served here). */
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

/**
 * Unlike the library's class, this one has no constructors taking a message or cause.
 */
public class ClientProtocolException extends IOException {
}
