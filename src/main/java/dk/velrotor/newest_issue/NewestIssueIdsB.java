package dk.velrotor.newest_issue;

/**
 * Two compile-time integer constants; users inline them, so changes need recompilation.
 */
public final class NewestIssueIdsB {
  public static final int firstId = 2131624112;

  public static final int secondId = 2131624198;
}
