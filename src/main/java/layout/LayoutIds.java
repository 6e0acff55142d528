/*
 * Two compile-time integer constants; a switch can use them as case labels.
 */
package layout;

public final class LayoutIds {
  public static final int firstId = 2131428169;

  public static final int secondId = 2131428383;
}
