/*
 * Hosts the signed-in merchant's main shell: a scaffold whose bottom tabs come from the session's
 * access state, and whose body swaps among the Orders, Products, My store and Account screens by
 * route string. The selected route is held here in saveable state, and the bottom bar only reports
 * clicks back through `onTabSelected`. Tab ViewModels are obtained through the lifecycle
 * `viewModel` factory with the application's repository and session manager. The My-store
 * ViewModel is obtained above the tab switch so the Orders tab can drive its pause sheet. Every
 * navigation out of the shell goes through the caller's callbacks, and on Android 13 and later a
 * one-time notification-permission prompt is composed alongside.
 */
package com.dorlaren.merchant.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.compose.runtime.saveable.rememberSaveable
import com.dorlaren.merchant.MerchantApplication
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.SessionAccess
import com.dorlaren.merchant.ui.account.AccountScreen
import com.dorlaren.merchant.ui.account.AccountViewModel
import com.dorlaren.merchant.ui.components.isNotificationPermissionGranted
import com.dorlaren.merchant.ui.mystore.MyStoreScreen
import com.dorlaren.merchant.ui.mystore.MyStoreViewModel
import com.dorlaren.merchant.ui.navigation.BottomTab
import com.dorlaren.merchant.ui.orders.OrdersScreen
import com.dorlaren.merchant.ui.orders.OrdersViewModel
import com.dorlaren.merchant.ui.products.ProductsScreen
import com.dorlaren.merchant.ui.products.ProductsViewModel
import com.dorlaren.merchant.ui.reports.ReportsScreen
import com.dorlaren.merchant.ui.reports.ReportsViewModel
import com.dorlaren.merchant.data.model.OrdersExport

/**
 * Every `on…Click` parameter is only forwarded to a child screen, so screens deeper than these
 * tabs are reached only through the caller's navigation.
 */
@Composable
fun MainScreen(
    onOrderClick: (String) -> Unit,
    onSignedOut: () -> Unit,
    onNewProductClick: () -> Unit = {},
    onProductClick: (String) -> Unit = {},
    onCategoriesClick: () -> Unit = {},
    onServiceTownsClick: () -> Unit = {},
    onPickupClick: () -> Unit = {},
    onStoreProfileClick: () -> Unit = {},
    onSubscriptionClick: () -> Unit = {},
    onDiscountsClick: () -> Unit = {},
    onReviewsClick: () -> Unit = {},
    onComplaintsClick: () -> Unit = {},
    onStaffClick: () -> Unit = {},
    onSectionsClick: () -> Unit = {},
    onChangeEmailClick: () -> Unit = {},
    onChangePhoneClick: () -> Unit = {},
) {
    // Shared application singleton that supplies the repository and the session manager to every
    // ViewModel factory in this function.
    val app = MerchantApplication.instance
    // `rememberSaveable` keeps the chosen tab across configuration changes and saved-state
    // restore, and a fresh composition starts on Orders.
    var currentTabRoute by rememberSaveable { mutableStateOf(BottomTab.Orders.route) }

    NotificationPermissionPrompt()

    // Tabs are driven by the session's access. `canManageStore` is the owner/manager check;
    // the My-store ViewModel only exists then.
    val accessState by app.sessionManager.access.collectAsState()
    // `collectAsState` recomposes this function whenever the session's access changes, so the tab
    // list, the permission flags and the fallback check below are all re-evaluated together.
    val navigationTabs = accessState.tabs
    val canManageStore = accessState.canManageStore
    // If the user's role/tabs change out from under the selected tab, fall back to Orders.
    val selectedStillAvailable = navigationTabs.any { it.route == currentTabRoute }
    // The variable is a delegated state, so the `when` below already reads Orders in this same
    // pass. For example, if My store is selected and a new access value drops that tab, the body
    // switches to Orders without showing an empty My-store branch first.
    if (!selectedStillAvailable) {
        currentTabRoute = BottomTab.Orders.route
    }

    // Shared by the Orders pause shortcut and the My-store tab; only created when the session
    // can manage the store.
    val myStoreViewModel: MyStoreViewModel? = if (canManageStore) viewModel(
        factory = viewModelFactory {
            // A factory `initializer` only runs when the ViewModelStoreOwner holds no instance
            // yet. Later compositions get the same instance back while that owner lives.
            initializer { MyStoreViewModel(app.repository, app.sessionManager) }
        }
    ) else null

    // The bottom bar writes straight into `currentTabRoute`, and that write is the only way a tab
    // click changes the body below.
    Scaffold(
        bottomBar = {
            MerchantBottomNavigation(
                currentTabRoute = currentTabRoute,
                onTabSelected = { currentTabRoute = it },
                tabs = navigationTabs
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)) {
            // A route with no branch here composes an empty Box. Products and My store also stay
            // empty when the session cannot manage the store.
            when (currentTabRoute) {
                BottomTab.Orders.route -> {
                    val ordersViewModel: OrdersViewModel = viewModel(
                        factory = viewModelFactory {
                            initializer { OrdersViewModel(app.repository, app.sessionManager) }
                        }
                    )
                    // `ReportsViewModel` is requested inside the lambda body, so it is created
                    // only when `OrdersScreen` actually invokes `reportsContent`. Passing null
                    // hides reports for sessions without `canViewReports`.
                    val reportsContent: (@Composable () -> Unit)? = if (accessState.canViewReports) {
                        {
                            val reportsViewModel: ReportsViewModel = viewModel(
                                factory = viewModelFactory {
                                    initializer {
                                        ReportsViewModel(
                                            repository = app.repository,
                                            exportDirectory = OrdersExport.exportDirectory(app)
                                        )
                                    }
                                }
                            )
                            ReportsScreen(viewModel = reportsViewModel)
                        }
                    } else null
                    // The pause shortcut is only offered when a My-store ViewModel exists, i.e.
                    // to a session that can manage the store.
                    OrdersScreen(
                        viewModel = ordersViewModel,
                        onOrderClick = onOrderClick,
                        canPauseStore = canManageStore,
                        onOpenPauseStore = myStoreViewModel?.let {
                            {
                                // The pause control lives in My store; take the user there and
                                // open the pause sheet unless the store is already paused.
                                currentTabRoute = BottomTab.MyStore.route
                                // The tab switch and the sheet opening happen in one click
                                // callback. `uiState.value` is read at click time, so a store
                                // whose status is exactly "paused" lands on My store with no sheet
                                // opened.
                                if (it.uiState.value.storeStatus != "paused") it.openPauseSheet()
                            }
                        },
                        reportsContent = reportsContent
                    )
                }

                BottomTab.Products.route -> {
                    // `viewModel` is only called inside this branch, so no Products ViewModel is
                    // requested for a session that cannot manage the store.
                    if (canManageStore) {
                        val productsViewModel: ProductsViewModel = viewModel(
                            factory = viewModelFactory {
                                initializer { ProductsViewModel(app.repository) }
                            }
                        )
                        // Reload each time the Products tab enters composition.
                        LaunchedEffect(Unit) { productsViewModel.loadProducts() }
                        ProductsScreen(
                            viewModel = productsViewModel,
                            onProductClick = onProductClick,
                            onNewProductClick = onNewProductClick,
                            onCategoriesClick = onCategoriesClick,
                            onSectionsClick = onSectionsClick,
                        )
                    }
                }

                BottomTab.MyStore.route -> {
                    // `myStoreViewModel` only exists when the session can manage the store.
                    myStoreViewModel?.let { viewModel ->
                        MyStoreScreen(
                            viewModel = viewModel,
                            onServiceTownsClick = onServiceTownsClick,
                            onPickupClick = onPickupClick,
                            onProfileClick = onStoreProfileClick,
                            onDiscountsClick = onDiscountsClick,
                            onReviewsClick = onReviewsClick,
                            onStaffClick = onStaffClick,
                        )
                    }
                }

                BottomTab.Account.route -> {
                    // The Account ViewModel is always built, whatever the access, because this tab
                    // has no access guard.
                    val accountViewModel: AccountViewModel = viewModel(
                        factory = viewModelFactory {
                            initializer { AccountViewModel(app.repository, app.sessionManager) }
                        }
                    )
                    AccountScreen(
                        viewModel = accountViewModel,
                        onSignedOut = onSignedOut,
                        onSubscriptionClick = onSubscriptionClick,
                        onStoreProfileClick = onStoreProfileClick,
                        onComplaintsClick = onComplaintsClick,
                        onChangeEmailClick = onChangeEmailClick,
                        onChangePhoneClick = onChangePhoneClick,
                        // Store-management rows are only shown to a session that can manage
                        // the store.
                        showStoreManagement = canManageStore,
                        showChangeEmail = accessState.canChangeOwnEmail,
                        showChangePhone = accessState.canChangeOwnPhone
                    )
                }
            }
        }
    }
}

/**
 * Asks for the Android 13+ `POST_NOTIFICATIONS` permission.
 *
 * Our own dialog is shown first; the system request only follows its confirm button.
 * Once the system request resolves (allowed OR denied), or the user skips or dismisses our
 * dialog, `setHasPromptedForNotificationPermission(true)` flips so this prompt never shows
 * again. Below Android 13 this is skipped entirely.
 */
@Composable
private fun NotificationPermissionPrompt() {
    // SDK_INT cannot change while the process runs, so this early return happens on every
    // composition or on none, and the `remember` calls below keep a fixed call order.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return  // No runtime permission needed.

    val context = LocalContext.current
    val app = MerchantApplication.instance
    // Plain `remember`, not saveable, so after recreation the dialog is hidden until the
    // `LaunchedEffect` re-checks the stored flag and shows it again.
    var showRationale by remember { mutableStateOf(false) }

    // The system dialog only fires from our dialog's confirm button. The result, granted or
    // denied, marks the prompt as done so a denial doesn't loop.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) {
        // The granted/denied boolean is ignored, and only the fact that the system request
        // finished is recorded.
        app.sessionManager.hasPromptedForNotificationPermission = true
    }

    LaunchedEffect(Unit) {
        val alreadyPrompted = app.sessionManager.hasPromptedForNotificationPermission
        // The flag is checked before the permission. If the permission is already granted, nothing
        // is shown and the flag stays unset, so a later revocation brings the dialog back on a
        // future launch.
        if (alreadyPrompted || context.isNotificationPermissionGranted()) return@LaunchedEffect
        showRationale = true
    }

    if (showRationale) {
        AlertDialog(
            onDismissRequest = {
                // Treat dismiss-outside as a "Not now" — never re-prompt automatically.
                showRationale = false
                app.sessionManager.hasPromptedForNotificationPermission = true
            },
            title = { Text(stringResource(R.string.merchant_notification_permission_title)) },
            text = { Text(stringResource(R.string.merchant_notification_permission_body)) },
            confirmButton = {
                Button(onClick = {
                    showRationale = false
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }) { Text(stringResource(R.string.merchant_notification_permission_allow)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showRationale = false
                    // Opt out without showing the system dialog.
                    app.sessionManager.hasPromptedForNotificationPermission = true
                }) { Text(stringResource(R.string.merchant_notification_permission_not_now)) }
            }
        )
    }
}

/**
 * Stateless bar: the caller owns the selection and passes it in as `currentTabRoute`, and a click
 * only reports the tapped tab's route. The default tab list is the one for an unknown session.
 */
@Composable
fun MerchantBottomNavigation(
    currentTabRoute: String,
    onTabSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    tabs: List<BottomTab> = SessionAccess.unknown.tabs
) {
    // The surface container colour keeps the bar apart from the primary-coloured selection
    // indicator and icons.
    NavigationBar(
        modifier = modifier,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // Items appear in list order, and any item whose route equals `currentTabRoute` is shown
        // as selected, with its selected icon and a bold label. The icon's content description
        // reuses the label string.
        tabs.forEach { tab ->
            val isSelected = currentTabRoute == tab.route
            NavigationBarItem(
                selected = isSelected,
                onClick = { onTabSelected(tab.route) },
                icon = {
                    Icon(
                        imageVector = if (isSelected) tab.selectedIcon else tab.icon,
                        contentDescription = stringResource(tab.stringRes)
                    )
                },
                label = {
                    Text(
                        text = stringResource(tab.stringRes),
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.primary,
                    selectedTextColor = MaterialTheme.colorScheme.primary,
                    indicatorColor = MaterialTheme.colorScheme.primaryContainer
                )
            )
        }
    }
}
