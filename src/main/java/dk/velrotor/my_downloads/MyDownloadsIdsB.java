/*
 * Two compile-time integer constants whose values are consecutive integers.
 */
package dk.velrotor.my_downloads;

public final class MyDownloadsIdsB {
  public static final int firstId = 2131624195;

  public static final int secondId = 2131624196;
}
