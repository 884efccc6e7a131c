package com.dorlaren.merchant.ui.navigation

/** The app's navigation routes. Routes with an argument build their concrete route with createRoute. */
sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Main : Screen("main")
    data object OrderDetail : Screen("order/{orderId}") {
        fun createRoute(orderId: String) = "order/$orderId"
    }
    /** A new product has no id; an existing one is opened by its id. */
    data object ProductEdit : Screen("product/edit?productId={productId}") {
        fun createRoute(productId: String?) =
            if (productId == null) "product/edit" else "product/edit?productId=$productId"
    }
    data object Categories : Screen("categories")
    data object Sections : Screen("sections")
    data object ServiceTowns : Screen("service-towns")
    data object Pickup : Screen("pickup")
    data object StoreProfile : Screen("store-profile")
    data object Subscription : Screen("subscription")
    data object Discounts : Screen("discounts")
    data object Reviews : Screen("reviews")
    data object Staff : Screen("staff")
    data object ChangeEmail : Screen("change-email")
    data object ChangePhone : Screen("change-phone")
    data object Complaints : Screen("complaints")
    data object ComplaintDetail : Screen("complaint/{complaintId}") {
        fun createRoute(complaintId: String) = "complaint/$complaintId"
    }
    data object OpenComplaint : Screen("order/{orderId}/complaint") {
        fun createRoute(orderId: String) = "order/$orderId/complaint"
    }
}
