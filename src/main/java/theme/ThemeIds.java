/*
 * One compile-time integer constant; its value is inlined into every referencing class.
 */
package theme;

public final class ThemeIds {
  public static final int firstId = 2131624092;
}
