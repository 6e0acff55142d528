/*
 * Two integer constants; firstId repeats the value of MyDownloadsIdsA.firstId.
 */
package dk.velrotor.newest_issue;

public final class NewestIssueIdsA {
  public static final int firstId = 2131230873;

  public static final int secondId = 2131231175;
}
