/*
 * Exposes two compile-time integer constants; editing them requires recompiling code that uses
 * them.
 */
package dk.velrotor.demo;

public final class DemoIds {
  public static final int firstId = 2131624071;

  public static final int secondId = 2131624073;
}
