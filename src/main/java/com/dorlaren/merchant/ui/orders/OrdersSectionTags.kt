/*
 * Holds two constant string tags, one for the orders section and one for the reports section.
 */
package com.dorlaren.merchant.ui.orders

object OrdersSectionTags {
    const val ORDERS = "orders_section_orders"
    const val REPORTS = "orders_section_reports"
}
