/*
 * Two integer constants whose values differ by exactly one, fixed at compile time.
 */
package dk.velrotor.section;

public final class SectionIdsB {
  public static final int firstId = 2131624270;

  public static final int secondId = 2131624271;
}
