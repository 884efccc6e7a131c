/*
 * Immutable state of a reply editor, in which each method returns a changed copy that moves
 * deliveryState between DRAFT, PENDING, FAILED and SENT. Typing or starting to edit an existing
 * reply returns to DRAFT and drops publishedReply. beginSend and fail keep the text, so a failed
 * send can be resent.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewReplyResponse

data class ReviewReplyComposer(
    val text: String = "",
    val deliveryState: ReviewReplyDeliveryState = ReviewReplyDeliveryState.DRAFT,
    val publishedReply: ReviewReplyResponse? = null,
    val isEditingExisting: Boolean = false,
) {
    /**
     * Any change to the text, even after SENT or FAILED, puts the reply back to DRAFT;
     * isEditingExisting is left unchanged.
     */
    fun edit(value: String): ReviewReplyComposer {
        return copy(
            text = value,
            deliveryState = ReviewReplyDeliveryState.DRAFT,
            publishedReply = null,
        )
    }

    fun beginEditExisting(existing: ReviewReplyResponse): ReviewReplyComposer {
        return copy(
            text = existing.text,
            deliveryState = ReviewReplyDeliveryState.DRAFT,
            publishedReply = null,
            isEditingExisting = true,
        )
    }

    fun beginSend(): ReviewReplyComposer {
        return copy(deliveryState = ReviewReplyDeliveryState.PENDING)
    }

    fun fail(): ReviewReplyComposer {
        return copy(deliveryState = ReviewReplyDeliveryState.FAILED)
    }

    /**
     * A successful send empties the text, stores the server's reply and leaves editing mode.
     */
    fun succeed(reply: ReviewReplyResponse): ReviewReplyComposer {
        return copy(
            text = "",
            deliveryState = ReviewReplyDeliveryState.SENT,
            publishedReply = reply,
            isEditingExisting = false,
        )
    }
}
