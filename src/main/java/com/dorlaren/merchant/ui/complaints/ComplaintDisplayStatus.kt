/*
 * These are the display states a complaint maps to; CLOSED and WITHDRAWN both come from the server
 * status "closed".
 */
package com.dorlaren.merchant.ui.complaints

enum class ComplaintDisplayStatus {
    OPEN,
    IN_PROGRESS,
    AWAITING_PARTY,
    CLOSED,
    WITHDRAWN,
}
