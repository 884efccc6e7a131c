package com.dorlaren.core.map

/** How close a map shows its point, as a web-map zoom [level]. */
enum class MapZoom(val level: Int) {
    /** A town centre: the town and its surroundings. */
    TownCenter(13),

    /** A placed point: street level. */
    Placed(17),
}
