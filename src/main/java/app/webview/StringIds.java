/*
 * Exposes three string resource ids of the imported R class as constants.
 */
package app.webview;

import dk.velrotor.news_modules.R;

public final class StringIds {
  public static final int appScheme = R.string.app_scheme;
  public static final int appPackage = R.string.app_package;
  public static final int error = R.string.error;
}
