/*
 * Two integer constants; firstId equals MyDownloadsIdsA.firstId and NewestIssueIdsA.firstId.
 */
package dk.velrotor.mobile_edition;

public final class MobileEditionIdsB {
  public static final int firstId = 2131230873;

  public static final int secondId = 2131231176;
}
