/*
 * Four compile-time integer constants; because callers inline them, editing any value means
 * rebuilding those callers.
 */
package dk.velrotor.section;

public final class SectionIdsA {
  public static final int firstId = 2131427603;

  public static final int secondId = 2131428166;

  public static final int thirdId = 2131428215;

  public static final int fourthId = 2131428404;
}
