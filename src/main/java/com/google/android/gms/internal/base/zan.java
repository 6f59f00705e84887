/*
 * Holds one process-wide instance in a volatile static field, returned by zact.
 */
package com.google.android.gms.internal.base;

import unnamed.DefaultBaseImpl;

public final class zan {

  public static volatile zal a = new DefaultBaseImpl(null);

  public static zal zact() {
    return a;
  }
}
