package base

import com.velrotor.reader.Application
import com.velrotor.reader.base.authenticate.AuthenticateManager

/**
 * Sets up the shared context and the authentication manager, then lets the app choose its
 * authentication provider.
 */
abstract class BaseApplication : Application() {
    lateinit var authenticateManager: AuthenticateManager

    override fun onCreate() {
        super.onCreate()
        authenticateManager = AuthenticateManager()
        registerAuthProvider()
    }

    abstract fun registerAuthProvider()
}
