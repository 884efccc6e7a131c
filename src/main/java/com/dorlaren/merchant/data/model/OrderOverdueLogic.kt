package com.dorlaren.merchant.data.model

import java.time.Instant

/** true when the order still awaits a merchant decision past its acceptance deadline. */
object OrderOverdueLogic {
    /** Any status other than pending_merchant, a missing deadline or an unparsable one → false. */
    fun isOverdue(status: String, acceptanceDeadlineAt: String?, now: Instant): Boolean {
        if (status != "pending_merchant" || acceptanceDeadlineAt == null) return false
        val deadline = runCatching { Instant.parse(acceptanceDeadlineAt) }.getOrNull() ?: return false
        // isAfter is strict, so an order exactly at its deadline is not yet overdue.
        return now.isAfter(deadline)
    }
}
