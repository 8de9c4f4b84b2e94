/*
 * IOException subclass that only passes the caller's message unchanged to its superclass.
 */
package com.google.c.b;

import java.io.IOException;

public final class MalformedJsonException extends IOException {
  public MalformedJsonException(String msg) {
    super(msg);
  }
}
