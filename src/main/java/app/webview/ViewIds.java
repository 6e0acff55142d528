/*
 * Exposes the ids of the module title, web view, progress bar and module list views as constants.
 */
package app.webview;

import dk.velrotor.news_modules.R;

public final class ViewIds {
  public static final int moduleTitle = R.id.module_title;
  public static final int webView = R.id.web_view;
  public static final int progressBar = R.id.progress_bar;
  public static final int recyclerView = R.id.modules_recycler_view;
}
