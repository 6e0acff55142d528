package dk.velrotor.news_modules

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.view.forEach
import androidx.core.view.size
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.Application
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.TabbarConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.types.DefaultTabBarUtil
import com.velrotor.reader.base.modules.types.TabbarItemType
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.extensions.hideKeyboard
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog
import com.velrotor.reader.utilities.ApplicationUtility
import dk.ixleto.reader.ApplicationWrapper
import dk.velrotor.my_downloads.getBooleanLiveData
import navigation.TabbarItemNavigator
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONException

class UniverseActivity : BaseActivity(), ModulesPagesContainer.Callbacks , TabbarItemNavigator.Listener {
    private val tag = UniverseActivity::class.java.simpleName

    override lateinit var kioskRepository: KioskRepository

    /**
     * The configuration is read once, when the activity is constructed.
     */
    private val tabbarConfiguration = AppConfig.getConfig().tabbarConfiguration

    lateinit var tabbarItemFactory: TabBarItemFactory

    override lateinit var navigator: Navigator

    private var isCreating: Boolean = false

    private var isPaused: Boolean = false

    private lateinit var bottomBar: BottomNavigationView

    private var selectedTabType: String? = null

    private var infoButtonActive  : Boolean = false

    private var showConsentDialog = false

    private var openExternalApplication = false

    private var externalApplicationId: String? = null

    /**
     * Flag to control whether onResume should restore the saved tab state.
     *
     * Set to false when a deeplink navigates to a tab, so that the next onResume
     * keeps the deeplink target instead of restoring the saved tab.
     */
    private var shouldRestoreTab = true

    /**
     * The first configured item whose tabbarId equals the menu id is used. Items without an id are
     * skipped.
     */
    private fun findTabByMenuId(itemId: Int): Pair<TabbarItem, TabbarItemConfiguration>? {
        for (tabItem in tabbarConfiguration.tabbarItems) {
            tabItem.tabbarId?.let {
                if (it == itemId) {
                    Logging.debug(this, tabItem.type)
                    return tabbarItemFactory.getTabBarItem(tabItem.type) to tabItem
                }
            }
        }
        return null
    }

    /**
     * The first configured item with exactly this type is used. The match is case-sensitive,
     * unlike findMenuItemByType.
     */
    private fun findTabByType(type: String): Pair<TabbarItem, TabbarItemConfiguration>? {
        for (tabItem in tabbarConfiguration.tabbarItems) {
            if (tabItem.type == type) {
                Logging.debug(this, tabItem.type)
                return tabbarItemFactory.getTabBarItem(tabItem.type) to tabItem
            }
        }
        return null
    }
    private fun handleMenuItemSelected(menuItem: MenuItem, tabbarConfiguration: TabbarConfiguration): Boolean {
        // The menu holds only configured ids, so a selected item always has a matching
        // configuration.
        val (item, tabItem) = findTabByMenuId(menuItem.itemId)!!
        val wasChecked = menuItem.isChecked
        selectedTabType = tabItem.type
        menuItem.isChecked = true

        TabbarItemNavigator(this).navigate(
            item,
            tabItem,
            menuItem.order,
            tabbarConfiguration,
            supportFragmentManager,
            this,
            deeplinkMap
        )

        // Update last tabbar position static variable if needed
        if (TabbarItemType.permissionToSaveTabBarItem(tabItem.type)) {
            updateLastTabbarPosition(item, menuItem)
        } else {
            // Track last item position for menu item
            if (menuItem.itemId == maxBottomBarItems + 1) {
                updateLastTabbarPosition(item, menuItem)
            }
        }
        // This returns whether the item was already checked before this call, not the new state.
        return wasChecked
    }

    /**
     * Navigates to a specific tab bar item by its type,
     * either by selecting the corresponding bottom navigation menu item
     * or directly navigating to the tab bar item if it is not a menu entry.
     *
     * When the item exists in the menu, it is selected through the navigation.
     * Otherwise, this method navigates to the tab bar item and manually updates
     * the menu checked states so that only the last menu item is checked.
     * Nothing happens when no configured tab has the given type.
     *
     * @param tabbarItemType The type of the tab bar item to navigate to.
     * @param deepLinkMap Optional map of deeplink parameters to pass to the tab item.
     */
    @SuppressLint("ResourceType")
    private fun navigateToTabbarItem(tabbarItemType: String, deepLinkMap: Map<String, String>?) {
        val tabItemPair = findTabByType(tabbarItemType)
        val menuItem = findMenuItemByType(tabbarItemType)

        val tabbarItem = tabItemPair?.first

        if (tabItemPair != null) {
            if (menuItem != null) {
                openTabbarItem(menuItem, deepLinkMap)
            } else if (tabbarItem != null) {
                TabbarItemNavigator(this).navigate(
                    tabbarItem,
                    tabItemPair.second,
                    0,
                    tabbarConfiguration,
                    supportFragmentManager,
                    this,
                    deepLinkMap
                )

                // The target is not a menu entry, so only the last menu item, the "More" entry
                // when the bar overflows, is left checked.
                val menu = bottomBar.menu
                for (i in 0 until menu.size - 1) {
                    menu.getItem(i).isChecked = false
                }
                menu.getItem(menu.size - 1).isChecked = true
            }
        }
    }

    private fun onBottomNavItemSelected(menuItem: MenuItem): Boolean {
        return handleMenuItemSelected(menuItem, tabbarConfiguration)
    }


    private fun openTabbarItem(menuItem: MenuItem, providedDeepLinkMap: Map<String, String>? = null) {
        val (item, tabItem) = findTabByMenuId(menuItem.itemId)!!
        when {
            // While the activity is not being created and no info button is active, the tab is
            // always opened. The kiosk tab still opens when an info button is active. During
            // creation the tab is opened only when the activity is not paused.
            !isCreating && !infoButtonActive -> {
                selectedTabType = tabItem.type
                menuItem.isChecked = true
                TabbarItemNavigator(this).navigate(
                    item,
                    tabItem,
                    menuItem.order,
                    tabbarConfiguration,
                    supportFragmentManager,
                    this,
                    providedDeepLinkMap ?: deeplinkMap
                )
            }

            !isCreating && tabItem.type == "kiosk" && infoButtonActive -> {
                selectedTabType = tabItem.type
                menuItem.isChecked = true
                TabbarItemNavigator(this).navigate(
                    item,
                    tabItem,
                    menuItem.order,
                    tabbarConfiguration,
                    supportFragmentManager,
                    this,
                    providedDeepLinkMap ?: deeplinkMap
                )
            }

            // A request that arrives while paused and not covered by the branches above is dropped
            // without changing the checked item or selectedTabType.
            isPaused -> return
            else -> {
                selectedTabType = tabItem.type
                menuItem.isChecked = true
                TabbarItemNavigator(this).navigate(
                    item,
                    tabItem,
                    menuItem.order,
                    tabbarConfiguration,
                    supportFragmentManager,
                    this,
                    providedDeepLinkMap ?: deeplinkMap
                )
            }
        }

    }

    private fun updateLoginButtonTitle() {
        val tabbarItems = tabbarConfiguration.tabbarItems
        var i =0
        // Only the first four configured items are checked. Menu ids are the index plus one, so
        // the item at index 2 has id 3.
        while (i < tabbarItems.size && i < 4) {
            val type = tabbarItems[i].type
            if (type.equals("loginbuy", ignoreCase = true)) {
                val password = UserPreferences.instance().password
                if (password?.length!! > 0) {
                    bottomBar.menu.findItem(i + 1).setTitle(appResources.getString(
                        com.velrotor.reader.R.string.logout));
                } else {
                    bottomBar.menu.findItem(i + 1).setTitle(appResources.getString(
                        com.velrotor.reader.R.string.login));
                }
            }
            i++
        }
    }


    private fun showLogoutDialog(context: Context) {
        val builder = MaterialAlertDialogBuilder(context, DialogStyles.alert)
        val message = UserPreferences.instance().username + " \n\n" + appResources.getString(
            SettingsStrings.logoutMessage
        )
        builder.setTitle(SettingsStrings.logoutTitle)
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(appResources.getString(SettingsStrings.logoutTitle)
            ) { dialog, which -> onLogoutConfirmed(dialog, which) }
            .setNegativeButton(SettingsStrings.cancel
            ) { dialog, which -> onLogoutCancelled(dialog, which) }
            .setOnDismissListener { dialog -> onLogoutDialogDismissed(dialog) }

        builder.create().show()
    }

    private fun onLogoutConfirmed(dialog: DialogInterface, which: Int) {
        authenticateManager.logout(this)
        updateLoginButtonTitle()
        // Cancelling also triggers the dismiss listener, which reopens the stored tab.
        dialog.cancel()
    }

    private fun onLogoutCancelled(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private fun onLogoutDialogDismissed(dialog: DialogInterface) {
        // The dialog closes through either button or by cancelling, and in every case the tab at
        // the stored position is reopened.
        val menuItem = bottomBar.menu.getItem(lastTabbarItemPosition)
        openTabbarItem(menuItem)
    }

    private fun addTabbarItemToMenu(tabbarItem: TabbarItemConfiguration, navigationView: BottomNavigationView, index: Int) {
        val menu = navigationView.menu
        val menuItemTitle = tabbarItem.tabbarTitle
        val menuItem = menu.add(0, tabbarItem.tabbarId!!, index, menuItemTitle)

        tabbarItem.tabbarIcon?.let { icon ->
            if (icon.isNotEmpty()) {
                // getIdentifier returns 0 when no drawable has that name, and the item is then
                // left without an icon.
                val iconResId = appResources.getIdentifier(icon, "drawable", packageName)
                if (iconResId > 0) {
                    menuItem.setIcon(iconResId)
                }
            }
        }
    }

    private fun setupBottomBar(tabbarConfiguration: TabbarConfiguration) {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)

        // When there are more configured items than maxBottomBarItems, the first maxBottomBarItems
        // items get their own entries, the item at index maxBottomBarItems becomes the "More"
        // entry with its own id, and later items get no entry. With 6 items and a maximum of 4,
        // indices 0 to 3 are added, index 4 becomes "More" and index 5 is not in the menu.
        tabbarConfiguration.tabbarItems.forEachIndexed { index, tabbarItem ->
            val item: TabbarItemConfiguration = DefaultTabBarUtil(appResources , tabbarItem).checkTabBar()
            val tabbarItemsSize = tabbarConfiguration.tabbarItems.size
            if (tabbarItemsSize > maxBottomBarItems) {
                when (index) {
                    in 0 until maxBottomBarItems -> addTabbarItemToMenu(item,bottomNavigationView,index)
                    maxBottomBarItems -> {
                        // Menu item
                        val menuItemTitle = ContextHolder.getInstance().getAppResources().getString(
                            SettingsStrings.moreMenuTitle
                        )
                        bottomNavigationView.menu
                            .add(Menu.NONE, item.tabbarId!!, index, menuItemTitle)
                            .setIcon(NewsModulesIds.firstId)
                    }
                }
            } else {
                addTabbarItemToMenu(item, bottomNavigationView, index)
            }
        }
    }

    private fun selectKioskTab(bottomNavigationView: BottomNavigationView) {
        val kioskMenuItem = bottomNavigationView.menu.getItem(0)
        val kioskId = kioskMenuItem.itemId
        // Setting selectedItemId checks the first menu item. This runs while the listener is
        // cleared, so it does not navigate.
        bottomNavigationView.selectedItemId = kioskId
        selectedTabType = "kiosk"
    }

    fun showConsentDialogIfNeeded(){
        val fm = supportFragmentManager
        // The fragment tag keeps a second consent dialog from being shown while one is already
        // attached.
        if (fm.findFragmentByTag("GDPR3ConsentDialog") == null) {
            try {
                // The dialog class is named in resources and created through its static
                // newInstance method. Any failure is printed and ignored, and the event
                // subscription below is still set up.
                val gdprDialogClass = classLoader.loadClass(
                    appResources.getString(
                        SettingsStrings.consentDialogClassName
                    )
                )
                val newInstanceMethod = gdprDialogClass.getMethod("newInstance")
                val gdprDialog = newInstanceMethod.invoke(null) as GDPR3ConsentDialog
                gdprDialog.show(fm, "GDPR3ConsentDialog")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val consentListener = getViewModel(Consent3SharedViewModel::class.java)
        // The subscription is bound to the activity lifecycle. Events are handled 100 ms after
        // they are emitted, and only the FinishedFlow event is used.
        consentListener.eventStream.compose(bindToLifecycle()).delay(100, TimeUnit.MILLISECONDS)
            .subscribe { events ->
                if (events is Consent3SharedViewModel.ViewModelEvents.FinishedFlow) {
                    if (events.allowTracking) {
                        TrackingUtilities.trackScreenOpening("Splash")
                        appPrefs.trackingEnabled = true
                    }

                    val preferences = ConsentPreferences.instance()

                    val gdprConsentString =
                        (appResources.getString(SettingsStrings.consentTextPart1) +
                        appResources.getString(SettingsStrings.consentTextPart2) +
                        appResources.getString(SettingsStrings.consentTextPart3) +
                        appResources.getString(SettingsStrings.consentTextPart4) +
                        appResources.getString(SettingsStrings.consentTextPart5) +
                        appResources.getString(SettingsStrings.consentTextPart6) +
                        appResources.getString(SettingsStrings.consentTextPart7) +
                        appResources.getString(SettingsStrings.consentTextPart8) +
                        appResources.getString(SettingsStrings.consentTextPart9) +
                        appResources.getString(SettingsStrings.consentTextPart10) +
                        appResources.getString(SettingsStrings.consentTextPart11))

                    preferences.consentDialogText = gdprConsentString

                    val consentGroups = AppConfig.getConfig().settings.optJSONArray("consent_groups")
                    // A missing array in the settings clears any stored value instead of keeping
                    // an old one.
                    if(consentGroups != null) {
                        preferences.consentGroupData = consentGroups.toString()
                    } else {
                        preferences.consentGroupData = null
                    }

                    val consentLinks = AppConfig.getConfig().settings.optJSONArray("consent_links")
                    if(consentLinks != null) {
                        preferences.consentLinkData = consentLinks.toString()
                    } else {
                        preferences.consentLinkData = null
                    }

                    appPrefs.haveSeenGDPRDialog = true;
                    val date = Calendar.getInstance().time
                    // The date is stored as a day, a month and a four-digit year, separated by
                    // slashes, using the default locale.
                    val dateformat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    ConsentPreferences.instance().consentDateShown = dateformat.format(date)
                }
            }
    }


    override fun showInfoButtons(){
        infoButtonActive = true

        for (tabbarItem in tabbarConfiguration.tabbarItems) {
            if (tabbarItem.infoButton != null) {
                var shortLink = ""

                try {
                    shortLink = tabbarItem.infoButton?.shortcutToTabbarType.orEmpty()
                } catch (e: JSONException) {
                    Toast.makeText(
                        this,
                        appResources.getString(SettingsStrings.infoButtonError),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                if (shortLink.isNotEmpty()){
                    if(shortLink.equals("menu", ignoreCase = true)){
                        // The menu entry at index maxBottomBarItems is the "More" entry.
                        bottomBar.selectedItemId = bottomBar.menu.getItem(maxBottomBarItems).itemId
                    } else {

                        val tabbarItems = tabbarConfiguration.tabbarItems
                        for (shortcutConfig in tabbarItems) {
                            if (shortcutConfig.type.equals(shortLink, ignoreCase = true)) {

                                // Shortcuts whose tabbarId is below maxBottomBarItems - 1 are
                                // selected through the bottom bar. All others are navigated to
                                // directly, without changing the selection.
                                if (shortcutConfig.tabbarId!! < maxBottomBarItems -1) {
                                    bottomBar.selectedItemId = bottomBar.menu.getItem(shortcutConfig.tabbarId!!).itemId - 1
                                } else {
                                    val shortcutItem = tabbarItemFactory.getTabBarItem(shortcutConfig.type)
                                    TabbarItemNavigator(this).navigate(
                                        shortcutItem,
                                        shortcutConfig,
                                        0,
                                        tabbarConfiguration,
                                        supportFragmentManager,
                                        this,
                                        deeplinkMap
                                    )
                                }
                            }
                        }
                    }
                }else{
                    Toast.makeText(
                        this,
                        appResources.getString(SettingsStrings.infoButtonError),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onLogoutRequested() {
        showLogoutDialog(this)
    }

    /**
     * Performs a deeplink navigation to the tab at the specified position.
     *
     * The navigation only takes place when the tab at [position] exists, has the given [type]
     * and the tab bar item factory can create it. The navigation is marked as a deeplink and the
     * next onResume does not restore the saved tab.
     *
     * Afterwards the bottom navigation menu is updated so that the item at [position], or the
     * last item when [position] is beyond the menu, is checked.
     *
     * @param position The position index of the tab to navigate to
     * @param type The tab type identifier string
     * @param deepLinkMap The deeplink parameters to pass to the tab
     * @return true if the navigation took place
     */
    override fun deepLinkNavigateToNumberedTab(position: Int, type: String, deepLinkMap: Map<String, String>): Boolean {
        // Ensure the tabbar item exists
        val item = tabbarConfiguration.tabbarItems.getOrNull(position)
            ?: return false
        // The index and the type must match, so a deeplink to a reordered configuration is
        // rejected rather than opening a different tab.
        if (item.type != type) {
            return false
        }
        // A type that the factory cannot create returns false before the deeplink flag or
        // shouldRestoreTab is changed.
        val tabBarItem = try {
            tabbarItemFactory.getTabBarItem(type)
        } catch (e: Exception) {
            // An unknown tab type is not navigable
            return false
        }

        // Mark this navigation as a deeplink
        TabbarItemNavigator.setDeepLinkFlag(true)

        shouldRestoreTab = false

        TabbarItemNavigator(this).navigate(
            tabBarItem,
            item,
            0,
            tabbarConfiguration,
            supportFragmentManager,
            this,
            deepLinkMap
        )

        // Update menu selection
        val menu = bottomBar.menu
        menu.forEach { it.isChecked = false }
        // A position with no menu entry, such as an item beyond "More", leaves the last entry
        // checked.
        if (position < menu.size) {
            menu.getItem(position).isChecked = true
        } else {
            menu.getItem(menu.size - 1).isChecked = true
        }
        return true
    }


    override fun deepLinkNavigateToWebTabOrFullscreen(position: Int, fullScreen: Boolean, deepLinkMap: Map<String, String>) {

        // Without a "url" parameter nothing is opened.
        val url = deepLinkMap["url"] ?: return
        if (fullScreen) {
            openWebActivity(url)
        }else if(deepLinkNavigateToNumberedTab(position, "webview", deepLinkMap)){
            return
        }else{
            openWebActivity(url)
        }

    }

    /**
     * Navigation to a tabbar item by deeplink.
     *
     * @param type represent a tabbar item
     * @param map represent a deeplink map
     */
    override fun deeplinkNavigateToTabbarItem(type: String, map: Map<String, String>) {
        // A type that no tab has changes nothing.
        if (tabbarConfiguration.tabbarItems.none { it.type == type }) return
        TabbarItemNavigator.setDeepLinkFlag(true)
        shouldRestoreTab = false
        navigateToTabbarItem(type,map)
    }

    private fun openWebActivity(link: String) {
        val intent: Intent = Intent(this, WebActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.putExtra("com.velrotor.reader.link", link)
        startActivity(intent)
    }

    /**
     * Restores the appropriate planned tab bar state based on current navigation position
     */
    private fun restorePlannedTab() {
        when {
            // Below maxBottomBarItems no planned item applies. At "More" an existing planned item
            // is kept. Beyond "More" the position is reset to 0.
            lastTabbarItemPosition < maxBottomBarItems -> {
                // Simple tab position - clear all planning
                TabbarPlanner.setPlannedItem(null)
            }
            lastTabbarItemPosition == maxBottomBarItems -> {
                // "More" position - ensure planning consistency
                if (TabbarPlanner.plannedItem() == null) {
                    clearPlannedTab()
                }
            }
            else -> {
                // Beyond menu position - reset everything
                resetLastTabbarPosition()
            }
        }
    }

    /**
     * Clears the planned tab
     */
    private fun clearPlannedTab() {
        TabbarPlanner.setPlannedItem(null)
    }

    /**
     * Updates the last tabbar position and manages planned item state
     */
    private fun updateLastTabbarPosition(tabBarItem: TabbarItem, menuItem: MenuItem) {
        TabbarPlanner.setPlannedItem(null)
        // Update last tab bar item position
        if (menuItem.order >= maxBottomBarItems) {
            // Navigating via menu items - save the menu position.
            lastTabbarItemPosition = maxBottomBarItems
        } else if (menuItem.order != lastTabbarItemPosition) {
            when{
                tabBarItem is TabbarItem.ModuleContainer || tabBarItem is TabbarItem.FullScreen-> {
                    lastTabbarItemPosition = menuItem.order
                }
                else -> {
                    if(menuItem.order == 4){
                        lastTabbarItemPosition = menuItem.order;
                    }
                }
            }
        }
    }

    /**
     * Resets the last tab bar position to default state (position 0, no planned items).
     *
     * This is a convenience method that combines the common operation of resetting
     * the tab position counter and clearing any planned navigation items.
     */
    private fun resetLastTabbarPosition() {
        lastTabbarItemPosition = 0
        TabbarPlanner.setPlannedItem(null)
    }


    /**
     * Handle resuming from planned tab bar items (back button navigation).
     *
     * Behavior by position:
     * - Position 0: The activity is finished
     * - Positions 1 to (max-1): Reset the position to 0
     * - Position max: Clear the planned item if there is one, otherwise reset the position to 0
     * - Beyond max: Reset the position to 0
     *
     * Afterwards the tab bar item at the resulting position is opened.
     */
    fun resumePlannedTabBarItem() {
        try {
            when {
                // At position 0 back leaves the activity; at every other position back leads
                // toward position 0 or out of a planned item.
                lastTabbarItemPosition == 0 -> {
                    finish()
                }
                lastTabbarItemPosition < maxBottomBarItems -> {
                    resetLastTabbarPosition()
                }
                lastTabbarItemPosition == maxBottomBarItems -> {
                    // At "more" position - clear the planned item if there is one
                    if (TabbarPlanner.plannedItem() != null) {
                        TabbarPlanner.setPlannedItem(null)
                    } else {
                        // No planned item - go to base position
                        resetLastTabbarPosition()
                    }
                }
                else -> {
                    // Beyond more position - reset to base
                    resetLastTabbarPosition()
                }
            }
        } catch (e: Exception) {
            // Reset to safe state and continue navigation
            resetLastTabbarPosition()
            Logging.debug(tag, "Error on resumePlannedTabBarItem")
        } finally {
            // The finally block always opens the tab at the resulting position, including after
            // finish() and after the error path has reset the position to 0.
            val menuItem = bottomBar.menu.getItem(lastTabbarItemPosition)
            openTabbarItem(menuItem)
        }
    }

    /**
     * Stores a tab position given as an absolute index.
     *
     * Positions up to maxBottomBarItems are stored unchanged. For a larger position the
     * "More" menu position is stored and the planned item is advanced by
     * position - maxBottomBarItems - 1.
     */
    private fun setLastTabbarItemPosition(position: Int) {
        when {
            position < maxBottomBarItems -> {
                lastTabbarItemPosition = position
            }
            position == maxBottomBarItems -> {
                lastTabbarItemPosition = position
            }
            else -> {
                lastTabbarItemPosition = maxBottomBarItems
                // The "More" position is stored, and the planned item is advanced by the distance
                // past it. With a maximum of 4 and a position of 7, position 4 is stored and the
                // planned item is advanced by 2.
                TabbarPlanner.advancePlannedItem(position - maxBottomBarItems - 1)
            }
        }
    }


    /**
     * Finds a MenuItem by its type string.
     * Searches the tabbarConfiguration for the matching type and returns the corresponding MenuItem.
     *
     * @param type The tab type string to match (case-insensitive).
     * @return The MenuItem corresponding to the matched tab, or null if not found.
     */
    private fun findMenuItemByType(type: String): MenuItem? {
        val index = tabbarConfiguration.tabbarItems.indexOfFirst {
            it.type.equals(type, ignoreCase = true)
        }
        return if (index != -1) {
            // Menu item ids start at 1 (index 0-based + 1)
            bottomBar.menu.findItem(index + 1)
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabbarItemFactory = (application as ApplicationWrapper).tabBarItemFactory
        setContentView(R.layout.activity_universe)

        applyDefaultMaxBottomBarItems()
        isCreating = true
        moveAudioOverlayAboveBottomBar()

        setupBottomBar(tabbarConfiguration)
        bottomBar = findViewById(R.id.bottom_navigation)
        // The selection listener is cleared while the activity is being built, so that selecting
        // the kiosk tab and any deeplink navigation during creation do not run the bottom bar
        // handler. The handler is installed at the end of onResume.
        bottomBar.setOnNavigationItemSelectedListener(null)

        // Set default selection before any navigation/deeplinks
        selectKioskTab(bottomBar)

        // Devices that are not tablets are locked to portrait.
        if (!Application.getVR().getBoolean(com.velrotor.reader.R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The result is a nullable Boolean, so the comparison with true also covers an intent
        // without extras.
        val flag = intent.extras?.getBoolean("com.velrotor.reader.debug_show_info", false)
        if (flag == true) {
            TabbarItemNavigator.setDeepLinkFlag(true)
            deeplinkNavigateToTabbarItem(
                "settings",
                mapOf("show_konami_menu" to flag.toString())
            )
        }

        // PODCAST AUTO PLAY SETUP
        val podcastModulePrefName = "dk.velrotor.podcastModule"
        val podcastSharedPref = getSharedPreferences(
            podcastModulePrefName,
            Context.MODE_PRIVATE
        )
        val linkClickedPrefName = "podcastLinkClicked"
        // Each observer reacts to the stored flag becoming true, including a value already stored
        // when the observer starts.
        val linkClickedLiveData = podcastSharedPref.getBooleanLiveData(linkClickedPrefName, false)
        linkClickedLiveData.observe(this) { active ->
            if (active) {
                TabbarItemNavigator.setDeepLinkFlag(true)
                // Reset the flag before redirecting
                podcastSharedPref.edit().putBoolean(linkClickedPrefName, false).apply()
                shouldRestoreTab = false
                navigateToTabbarItem("podcasts", deeplinkMap)
            }
        }

        val youtubeModulePrefName = "dk.velrotor.youtubeModule"
        val youtubeSharedPref =
            getSharedPreferences(youtubeModulePrefName, Context.MODE_PRIVATE)
        val moreVideosClicked = "youtubeMoreVideos"
        val moreVideosLiveData = youtubeSharedPref.getBooleanLiveData(moreVideosClicked, false)
        moreVideosLiveData.observe(this) { active ->
            if (active) {
                TabbarItemNavigator.setDeepLinkFlag(true)
                // Reset the flag before redirecting
                youtubeSharedPref.edit().putBoolean(moreVideosClicked, false).apply()
                shouldRestoreTab = false
                navigateToTabbarItem("youtube", deeplinkMap)
            }
        }

        onBackPressedDispatcher.addCallback(this, onBackPressed = {
            resumePlannedTabBarItem()
        })

        // getInt returns 0 when the key is missing but extras exist, so such an intent stores
        // position 0. The position is skipped only when there are no extras.
        val intentExtra = intent?.extras?.getInt("extra_tab_bar_item")
        intentExtra?.let {
            setLastTabbarItemPosition(it)
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        if (extras != null) {
            // Each request is cleared once acted on, so an intent without extras repeats none.
            showConsentDialog = extras.getBoolean("showConsentDialog", false)
            openExternalApplication = extras.getBoolean("openExternalApplication", false)
            // The default application id from resources is used when the extra is absent.
            externalApplicationId = extras.getString("externalApplicationId", ContextHolder.getInstance().getAppResources().getString(
                SettingsStrings.defaultExternalApplicationId))
        }

        if (showConsentDialog) {
            showConsentDialog = false
            selectKioskTab(bottomBar)
            showConsentDialogIfNeeded()
        }
        if (openExternalApplication){
            openExternalApplication = false
            externalApplicationId?.let { id ->
                ApplicationUtility.openExternalApplication(this, id)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        restorePlannedTab()
        // lastTabbarItemPosition is read after restorePlannedTab, which may have reset it to 0
        // when it was beyond the "More" position.
        val tabbarItemPosition = lastTabbarItemPosition
        val menuItem = bottomBar.menu.getItem(tabbarItemPosition)

        // A deeplink sets shouldRestoreTab to false, so its target is kept for exactly one resume.
        // The flag is then set back so later resumes restore the saved tab again.
        if (shouldRestoreTab) {
            // Restore the saved tab unless bookmarks is the selected tab
            if (selectedTabType != "bookmarks") {
                openTabbarItem(menuItem)
            }
        } else {
            // A deeplink navigated; reset the flag for future resumes
            shouldRestoreTab = true
        }
        val msgPrefs = getSharedPreferences("user_preferences", MODE_PRIVATE)
        val message = msgPrefs.getString("auto_download_finished_message", "")
        if (!message.isNullOrEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            // commit() writes synchronously and clears the message, so it is shown once.
            msgPrefs.edit().putString("auto_download_finished_message", "").commit()
        }
        showPushNotification()

        showPullNotification(this)

        showAutoDeleteSuggestionMessage(this)

        updateLoginButtonTitle()

        moveAudioOverlayAboveBottomBar();
        isCreating = false
        infoButtonActive = false
        isPaused = false
        // The listener is installed only after isCreating, infoButtonActive and isPaused are
        // reset, so taps made from now on go through handleMenuItemSelected.
        bottomBar.setOnNavigationItemSelectedListener { menuItem -> onBottomNavItemSelected(menuItem) }
        hideKeyboard()
    }

    companion object {

        /**
         * These values live in the companion object, so they are shared by every instance of this
         * activity and survive its recreation within the process.
         */
        private var lastTabbarItemPosition = 0

        // Default value for max bar items
        private var maxBottomBarItems: Int = 4

        /**
         * Sets the maximum number of bottom bar items to 4
         * when the current value is outside 1..4.
         */
        private fun applyDefaultMaxBottomBarItems() {
            // A stored value of 0, a negative value or a value above 4 falls back to 4. For
            // example, 6 becomes 4, while 3 is kept.
            if (getMaxBottomBarItems() !in 1..4) {
                setMaxBottomBarItems(4)
            }
        }

        /**
         * Gets the maximum number of bottom bar items configured for this activity.
         *
         * @return The maximum number of bottom bar items.
         */
        fun getMaxBottomBarItems(): Int {
            return maxBottomBarItems
        }

        /**
         * Sets the maximum number of bottom bar items for this activity.
         *
         * @param maxItems The maximum number of items to be displayed in the bottom bar.
         */
        fun setMaxBottomBarItems(maxItems: Int) {
            maxBottomBarItems = maxItems
        }
    }


}
