/*
 * Lists the three orders tabs; INCOMING is declared first.
 */
package com.dorlaren.merchant.ui.orders

enum class OrdersTab { INCOMING, ACTIVE, HISTORY }
