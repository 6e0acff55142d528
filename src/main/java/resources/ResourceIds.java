/*
 * Three compile-time integer constants, each usable wherever Java requires a constant expression.
 */
package resources;

public final class ResourceIds {
  public static final int firstId = 2131427780;

  public static final int secondId = 2131428251;

  public static final int thirdId = 2131428427;
}
