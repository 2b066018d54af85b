package skt.tmall.mobile.network;

/**
 * The server answered, but not with a usable result (an HTTP error status or a rejected request).
 */
public class RequestException extends Exception {
	public RequestException(String message) {
		super(message);
	}
}
