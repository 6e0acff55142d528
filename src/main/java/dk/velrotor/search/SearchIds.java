/*
 * Two consecutive integer constants; referencing classes embed the literal values when compiled.
 */
package dk.velrotor.search;

public final class SearchIds {
  public static final int firstId = 2131624267;

  public static final int secondId = 2131624268;
}
