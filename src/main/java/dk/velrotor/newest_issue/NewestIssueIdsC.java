package dk.velrotor.newest_issue;

/**
 * One compile-time integer constant, copied into each class that references it.
 */
public final class NewestIssueIdsC {
  public static final int firstId = 2132017972;
}
