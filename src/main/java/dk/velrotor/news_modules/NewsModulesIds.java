package dk.velrotor.news_modules;

/**
 * One final integer constant in a class that has no methods.
 */
public final class NewsModulesIds {
  public static final int firstId = 2131231009;
}
