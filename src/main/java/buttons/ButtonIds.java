/*
 * Holds two integer constants; callers inline their values at compile time.
 */
package buttons;

public final class ButtonIds {
  public static final int firstId = 2131427842;

  public static final int secondId = 2131428092;
}
