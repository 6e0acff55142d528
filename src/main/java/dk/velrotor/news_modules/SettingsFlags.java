package dk.velrotor.news_modules;

/**
 * The bool resources of the settings, under the names their callers use.
 */
public final class SettingsFlags {
  public static final int disable_mobile_network_download_default = R.bool.disable_mobile_network_download_default;
  public static final int auto_download_requires_mobile_network = R.bool.auto_download_requires_mobile_network;
}
