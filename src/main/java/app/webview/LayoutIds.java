/*
 * Exposes three layout resource ids of the imported R class as static final constants.
 */
package app.webview;

import dk.velrotor.news_modules.R;

public final class LayoutIds {
  public static final int webviewModule = R.layout.webview_module;
  public static final int webviewModuleFillContainer = R.layout.webview_module_fill_container;
  public static final int webviewModuleFragment = R.layout.webview_module_fragment;
}
