package com.dorlaren.core.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The size + border-width scale. Sizes (touch targets, icons, artwork) are split from borders.
 */
object DorlarenSize {
    // --- Touch target + icon sizes -------------------------------------------------------
    val iconSmall: Dp = 16.dp
    /**
     * Half of touch: a 24 dp icon needs 12 dp of padding per side to reach 48 dp.
     */
    val icon: Dp = 24.dp
    /**
     * Twice iconSmall.
     */
    val iconLarge: Dp = 32.dp
    /** Minimum touch target (48 dp). */
    val touch: Dp = 48.dp
    /** Large button height. */
    val buttonLarge: Dp = 52.dp

    // --- Artwork --------------------------------------------------------------------------
    val thumbnail: Dp = 48.dp
    /**
     * Matches the bottomNav height.
     */
    val storeLogo: Dp = 56.dp
    /**
     * Twice thumbnail.
     */
    val photoTile: Dp = 96.dp

    // --- Borders --------------------------------------------------------------------------
    val border: Dp = 1.dp
    /**
     * Twice border; outline buttons use the 1.5 dp in between.
     */
    val borderEmphasis: Dp = 2.dp
    /** Outline-button border. */
    val borderOutline: Dp = 1.5.dp
    /** Bottom navigation bar height. */
    val bottomNav: Dp = 56.dp

    // --- Bottom-nav active-tab indicator ----------------------------------------------------
    /** Thickness of the line that marks the active bottom-nav tab. */
    val tabLine: Dp = 3.dp

    // --- Display sizes -------------------------------------------------------------------
    /** Star-row / chevron glyph size in display/tile rows. */
    val starDisplay: Dp = 16.dp
    /** Small notification-count badge. */
    val badgeSmall: Dp = 20.dp
    /** Half the [badgeSmall] — the offset that makes the badge hang off a tile's corner. */
    val badgeOverhang: Dp = badgeSmall / 2
    /** The map-picker block height. */
    val mapPicker: Dp = 280.dp
    /** The large glyph at the top of an empty state. */
    val emptyStateIcon: Dp = 64.dp
    /** Width of a category tile. */
    val categoryTile: Dp = 72.dp
    /** Width of a product card in a horizontal rail. */
    val productRailCard: Dp = 150.dp
    /** Minimum width for the two-column facts grid. */
    val factsGridTwoColumnMin: Dp = 360.dp
}
