/*
 * Exposes a single compile-time integer constant, inlined wherever it is referenced.
 */
package dk.velrotor.dfp;

public final class DfpIds {
  public static final int firstId = 2131624089;
}
