/*
 * Three integer constants; firstId holds the same value as MobileEditionIdsB.firstId.
 */
package dk.velrotor.my_downloads;

public final class MyDownloadsIdsA {
  public static final int firstId = 2131230873;

  public static final int secondId = 2131231086;

  public static final int thirdId = 2131231102;
}
