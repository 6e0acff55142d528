package com.velrotor.reader.base;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.velrotor.reader.base.authenticate.AuthenticateManager;

import base.BaseApplication;

/**
 * The base of the app's activities: gives them the authentication manager and the app's
 * resources.
 */
public class BaseKtActivity extends RxAppCompatActivity {

    public AuthenticateManager getAuthenticateManager() {
        return ((BaseApplication) getApplication()).getAuthenticateManager();
    }

    public AppResources getAppResources() {
        return ContextHolder.getInstance().getAppResources();
    }
}
