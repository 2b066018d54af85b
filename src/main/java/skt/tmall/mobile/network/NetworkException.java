package skt.tmall.mobile.network;

/**
 * The server could not be reached (no connection, timeout, broken stream).
 */
public class NetworkException extends Exception {
	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
