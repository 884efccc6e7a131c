/*
 * Turns a complaint response into a display status, then into a label resource and tone for a
 * status badge. Call displayStatus first, then pass its result, and optionally the awaited role,
 * to forStatus. The object holds no state.
 */
package com.dorlaren.merchant.ui.complaints

import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.ui.components.StatusTone

object ComplaintStatusPresentations {
    fun displayStatus(complaint: ComplaintResponse): ComplaintDisplayStatus {
        // A closed complaint splits on its withdrawn flag. The withdrawn flag only counts while
        // the status is "closed", so withdrawn with status "open" still gives OPEN.
        if (complaint.status == "closed") {
            return if (complaint.withdrawn) {
                ComplaintDisplayStatus.WITHDRAWN
            } else {
                ComplaintDisplayStatus.CLOSED
            }
        }
        // Any unknown status string falls back to CLOSED.
        return when (complaint.status) {
            "open" -> ComplaintDisplayStatus.OPEN
            "in_progress" -> ComplaintDisplayStatus.IN_PROGRESS
            "awaiting_party" -> ComplaintDisplayStatus.AWAITING_PARTY
            else -> ComplaintDisplayStatus.CLOSED
        }
    }

    fun forStatus(
        status: ComplaintDisplayStatus,
        awaitedRole: String? = null,
    ): ComplaintStatusPresentation = when (status) {
        ComplaintDisplayStatus.OPEN -> ComplaintStatusPresentation(
            labelRes = R.string.merchant_complaint_status_open,
            tone = StatusTone.Warning,
        )
        ComplaintDisplayStatus.IN_PROGRESS -> ComplaintStatusPresentation(
            labelRes = R.string.merchant_complaint_status_in_progress,
            tone = StatusTone.Info,
        )
        // The tone is Warning only when awaitedRole is exactly "merchant"; any other role, or the
        // null default, gives Info.
        ComplaintDisplayStatus.AWAITING_PARTY -> ComplaintStatusPresentation(
            labelRes = R.string.merchant_complaint_status_awaiting_party,
            tone = if (awaitedRole == "merchant") StatusTone.Warning else StatusTone.Info,
        )
        ComplaintDisplayStatus.CLOSED -> ComplaintStatusPresentation(
            labelRes = R.string.merchant_complaint_status_closed,
            tone = StatusTone.Neutral,
        )
        ComplaintDisplayStatus.WITHDRAWN -> ComplaintStatusPresentation(
            labelRes = R.string.merchant_complaint_status_withdrawn,
            tone = StatusTone.Neutral,
        )
    }
}
