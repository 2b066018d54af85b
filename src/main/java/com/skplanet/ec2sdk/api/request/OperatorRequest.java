/*
 * Adds nothing to Request; it inherits the request helpers unchanged.
 */
package com.skplanet.ec2sdk.api.request;

public class OperatorRequest extends Request {
}
