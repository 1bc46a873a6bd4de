/*
 * Holds one binding identifier constant, _all, whose value is zero.
 */
package com.tv24.premium;

public class BR {
  public static final int _all = 0;
}
