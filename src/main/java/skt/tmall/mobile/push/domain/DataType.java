package skt.tmall.mobile.push.domain;

/**
 * The value type of a push setting item, as the server names it in "dataType".
 */
public enum DataType {
	bool, timeRange, list, url, time
}
