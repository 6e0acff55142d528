/*
 * Declares three fixed integer constants, grouped with no methods or state.
 */
package dk.velrotor.mobile_edition;

public final class MobileEditionIdsA {
  public static final int firstId = 2131034194;

  public static final int secondId = 2131034206;

  public static final int thirdId = 2131034257;
}
