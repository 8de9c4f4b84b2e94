package com.google.c.b;

/**
 * Fixed-size hash table that reuses strings built from character ranges.
 */
final class StringPool {

  /**
   * Length must stay a power of two, because get masks the hash with length minus one.
   */
  private final String[] pool = new String[512];
  
  public final String get(char[] chars, int start, int length) {
    int hash = 0;
    // This is the String hash of the range, so equal ranges always land in the same slot.
    for (int i = start; i < start + length; i++) {
      hash = hash * 31 + chars[i];
    }
    // Spreads the high bits into the low ones so that masking to nine bits still depends on the
    // whole hash.
    hash = hash ^ (hash >>> 20) ^ (hash >>> 12);
    hash = hash ^ (hash >>> 7) ^ (hash >>> 4);
    hash = hash & (pool.length - 1);
    String result = pool[hash];
    // A collision overwrites the slot, so a cached string may be evicted.
    if (result == null || result.length() != length) {
      result = new String(chars, start, length);
      pool[hash] = result;
    } else {
      // Same slot and length can still be a different string, so each char is compared.
      for (int i = 0; i < length; i++) {
        if (result.charAt(i) != chars[start + i]) {
          result = new String(chars, start, length);
          pool[hash] = result;
          break;
        }
      }
    }
    // A matching range returns the pooled instance, so repeated names share one String.
    return result;
  }
}
