/*
 * Property reference to ReviewResponse.id, usable as a (ReviewResponse) -> id function.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal val ReviewIdReference = ReviewResponse::id
