/*
 * Mirrors string resource ids as public static int constants for Java and Kotlin callers; each
 * value is a resource id, turned into text with getString.
 */
package dk.velrotor.news_modules;

/**
 * The string resources of the main screen and its settings, under the names their callers use.
 */
public final class SettingsStrings {
  public static final int cancel = R.string.cancel;
  public static final int logoutTitle = R.string.logout;
  public static final int logoutMessage = R.string.logout_message;
  public static final int moreMenuTitle = R.string.more_menu_title;
  public static final int infoButtonError = R.string.info_button_error;
  public static final int defaultExternalApplicationId = R.string.default_external_application_id;
  public static final int consentDialogClassName = R.string.consent_dialog_class_name;
  /**
   * GDPR3ConsentDialog reads parts 1 to 11 in this order and joins them with no separator into one
   * message, so any spacing between parts belongs in the strings themselves.
   */
  public static final int consentTextPart1 = R.string.consent_text_part1;
  public static final int consentTextPart2 = R.string.consent_text_part2;
  public static final int consentTextPart3 = R.string.consent_text_part3;
  public static final int consentTextPart4 = R.string.consent_text_part4;
  public static final int consentTextPart5 = R.string.consent_text_part5;
  public static final int consentTextPart6 = R.string.consent_text_part6;
  public static final int consentTextPart7 = R.string.consent_text_part7;
  public static final int consentTextPart8 = R.string.consent_text_part8;
  public static final int consentTextPart9 = R.string.consent_text_part9;
  public static final int consentTextPart10 = R.string.consent_text_part10;
  public static final int consentTextPart11 = R.string.consent_text_part11;
  public static final int network_category_title = R.string.network_category_title;
  public static final int download_on_mobile_network_title = R.string.download_on_mobile_network_title;
  public static final int download_on_mobile_network_summary = R.string.download_on_mobile_network_summary;
  public static final int see_mobile_network_dialog_title = R.string.see_mobile_network_dialog_title;
  public static final int see_mobile_network_dialog_summary = R.string.see_mobile_network_dialog_summary;
}
