package com.dorlaren.core.ui

private const val FIRST_STRONG_ISOLATE = '\u2068'
private const val POP_DIRECTIONAL_ISOLATE = '\u2069'

/**
 * Wraps [value] in Unicode first-strong / pop-directional isolates so its own text direction
 * does not reorder inside mixed-direction surrounding text.
 */
fun bidiIsolate(value: String): String = buildString {
    // The opener and closer are always paired, so the isolate never spills into the following
    // text.
    append(FIRST_STRONG_ISOLATE)
    append(value)
    append(POP_DIRECTIONAL_ISOLATE)
}
