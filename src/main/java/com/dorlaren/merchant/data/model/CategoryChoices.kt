package com.dorlaren.merchant.data.model

/**
 * Own categories first, then the remaining categories from the full list.
 *
 * @param own the store's own categories
 * @param all the full category list
 */
object CategoryChoices {
    fun ownFirst(own: CategoriesResponse, all: CategoriesResponse): List<CategoryItem> {
        val ownItems = own.items.flatMap { it.categories }
        val ownIds = ownItems.map { it.id }.toSet()
        // Ids already in own are skipped. The rest take their sector's name, or null when that
        // name is blank.
        val others = all.items.flatMap { sector ->
            val name = sector.name.takeIf { it.isNotBlank() }
            sector.categories
                .filter { it.id !in ownIds }
                .map { it.copy(sector_name = name) }
        }
        return ownItems + others
    }
}
