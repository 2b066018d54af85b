/*
 * Groups a URL string with a start and an end integer, with fields visible only inside this
 * package.
 */
package com.skplanet.ec2sdk.utils;

class LinkSpec {
    String url;
    int start;
    int end;
}
