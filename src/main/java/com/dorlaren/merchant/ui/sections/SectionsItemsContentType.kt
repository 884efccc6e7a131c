package com.dorlaren.merchant.ui.sections

import com.dorlaren.merchant.data.model.StoreSectionResponse

// Content type for the indexed section items; sections carry no explicit type.
internal class SectionsItemsContentType(
    private val items: List<StoreSectionResponse>,
) : (Int) -> Any? {
    /**
     * An out-of-range index still throws here, and every item shares a null content type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
