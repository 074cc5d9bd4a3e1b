/*
 * Holds a Vr reference and a string, both fixed at construction.
 */
package com.google.android.gms.internal.ads;

public final class Il {
  public final String a;
  public final Vr b;

  public Il(Vr source, String value) {
    this.a = value;
    this.b = source;
  }
}
