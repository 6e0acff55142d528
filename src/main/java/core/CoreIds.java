/*
 * Exposes one compile-time integer constant under a fixed name.
 */
package core;

public final class CoreIds {
  public static final int firstId = 2131623980;
}
