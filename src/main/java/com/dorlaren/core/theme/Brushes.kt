package com.dorlaren.core.theme

import android.graphics.Shader
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

private const val GOLD_FILL_ANGLE_DEGREES = 135f

/**
 * The gold fill brush.
 * A diagonal `goldMid → goldPeak → goldMid` sweep. Memoised on the theme colors so a
 * recomposition does not rebuild the shader.
 */
@Composable
fun goldFillBrush(): Brush {
    val colors = MaterialTheme.dorlarenColors
    // Keyed on the colours, so a theme change builds a new brush.
    return remember(colors) { GoldFillBrush(colors.goldMid, colors.goldPeak) }
}

/**
 * The diagonal gold sweep. Overrides [createShader] directly (rather than supplying a
 * [ShaderBrush.shader] in the constructor) because the gradient has to be sized to
 * [ShaderBrush.createShader]'s [size].
 */
private class GoldFillBrush(
    private val mid: Color,
    private val peak: Color,
) : ShaderBrush() {
    override fun createShader(size: Size): Shader {
        val angleRad = Math.toRadians(GOLD_FILL_ANGLE_DEGREES.toDouble()).toFloat()
        val dx = sin(angleRad)
        // Negated because screen y grows downward: 0° points up, and 135° gives (0.707, 0.707),
        // toward the bottom-right.
        val dy = -cos(angleRad)

        // The box's extent along the gradient direction, so the colour stops reach opposite
        // corners. For a 100 × 100 box at 135°, 100 × 0.707 + 100 × 0.707 ≈ 141.4, the diagonal.
        val projectedLength = abs(size.width * dx) + abs(size.height * dy)
        val center = Offset(size.width / 2f, size.height / 2f)
        // Both ends sit half the projected length either side of the centre, so goldPeak lands
        // mid-box.
        val from = Offset(
            center.x - (dx * projectedLength / 2f),
            center.y - (dy * projectedLength / 2f),
        )
        val to = Offset(
            center.x + (dx * projectedLength / 2f),
            center.y + (dy * projectedLength / 2f),
        )
        return LinearGradientShader(
            from = from,
            to = to,
            colors = listOf(mid, peak, mid),
        )
    }
}
