/*
 * Supplies one fixed integer constant; the class adds no behaviour beyond it.
 */
package dk.velrotor.live_feed;

public final class LiveFeedIdsA {
  public static final int firstId = 2131231062;
}
