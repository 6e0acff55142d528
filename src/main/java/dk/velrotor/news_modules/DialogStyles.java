/*
 * Exposes the alert dialog theme's style resource id as a constant.
 */
package dk.velrotor.news_modules;

public final class DialogStyles {
  public static final int alert = R.style.AlertDialogTheme;
}
