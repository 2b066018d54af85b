/*
 * An IOException subtype for UTF-8 errors, built with or without a message.
 */
package com.skplanet.ec2sdk.io.engin_io.io.socket.utf8;

import java.io.IOException;

public class UTF8Exception extends IOException {
  public UTF8Exception() { super(); }
  public UTF8Exception(String s) { super(s); }
}
