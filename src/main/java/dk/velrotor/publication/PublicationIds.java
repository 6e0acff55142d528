package dk.velrotor.publication;

/**
 * Three integer constants with consecutive values, each a compile-time constant.
 */
public final class PublicationIds {
  public static final int firstId = 2131624251;

  public static final int secondId = 2131624252;

  public static final int thirdId = 2131624253;
}
