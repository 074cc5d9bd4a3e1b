/*
 * Seven public static final int constants and nothing else; as compile-time constants their values
 * are copied into each class that reads them, so changing one needs those classes recompiled.
 */
package com.google.android.material.sidesheet.wnM.cdxhhnxhigkzznedixnxcdh;

public final class bbsayplpuqlrsmwamvvymbuwyqusb {
  public static final int APIYZPVFMD = 1898569241;
  public static final int IALOJCHAUY = -1635199198;
  public static final int IQBVPCYVIW = 578873207;
  public static final int OTZRBFTBXN = 1935886019;
  public static final int RIAFRCTLNT = 742258794;
  public static final int WZCZEWIJVD = 731953128;
  public static final int WZJEOSITSQ = -925301111;
}
