package com.google.c.b;

import java.io.IOException;

/**
 * Checked exception carrying only a message string.
 */
public final class e extends IOException {
  public e(String msg) {
    super(msg);
  }
}
