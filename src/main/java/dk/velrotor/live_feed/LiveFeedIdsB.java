/*
 * Supplies two fixed integer constants, both inlined into referencing code at compile time.
 */
package dk.velrotor.live_feed;

public final class LiveFeedIdsB {
  public static final int firstId = 2131492913;

  public static final int secondId = 2131492977;
}
