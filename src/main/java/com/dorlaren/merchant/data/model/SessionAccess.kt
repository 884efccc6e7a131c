package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.ui.navigation.BottomTab

data class SessionAccess(
    /** Null while the permissions are unknown. */
    val permissions: Set<String>?,
) {
    val isKnown: Boolean get() = permissions != null

    /** Unknown permissions are treated as allowing store management. */
    val canManageStore: Boolean
        get() = permissions == null || permissions.contains(StorePermission.MANAGE_OWN)

    val canChangeOwnEmail: Boolean get() = isKnown

    /** Holder of `store.manage.own` may change the own phone. */
    val isStoreOwner: Boolean
        get() = permissions?.contains(StorePermission.MANAGE_OWN) == true

    val canChangeOwnPhone: Boolean get() = isStoreOwner

    val canViewReports: Boolean get() = canManageStore

    /** Tabs visible for this role. */
    val tabs: List<BottomTab>
        get() = if (canManageStore) {
            listOf(
                BottomTab.Orders,
                BottomTab.Products,
                BottomTab.MyStore,
                BottomTab.Account,
            )
        } else {
            listOf(BottomTab.Orders, BottomTab.Account)
        }

    companion object {
        val unknown = SessionAccess(permissions = null)

        fun of(permissions: Collection<String>?): SessionAccess = SessionAccess(
            permissions = permissions?.toSet(),
        )
    }
}
