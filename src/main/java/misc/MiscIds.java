/*
 * One compile-time integer constant, usable as a switch case label or annotation value.
 */
package misc;

public final class MiscIds {
  public static final int firstId = 2131428422;
}
