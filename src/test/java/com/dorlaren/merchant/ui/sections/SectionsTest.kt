/*
 * Drives section management, reached through the sections action on the Products tab, and checks
 * every change against world.sections. One test has a blank name refused, then adds a section,
 * taking the count from two to three. The other renames section-2, moves section-1 down and back
 * up, and deletes section-2 after first cancelling. Each wait on the world polls for up to ten
 * seconds before the screen is checked.
 */
package com.dorlaren.merchant.ui.sections

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitFor
import com.dorlaren.merchant.waitForText
import com.dorlaren.merchant.waitScrollTo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * There is no screen qualifier here, so list items can be off screen and each action scrolls to
 * its node first.
 */
@RunWith(RobolectricTestRunner::class)
class SectionsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val world get() = TestBackend.stub.world

    @Before fun freshWorld() { TestBackend.fresh() }

    private fun openSections() {
        app.signIn()
        app.waitForText(text(R.string.merchant_tab_products))
        // Requiring a click action picks the tab itself and not any other node that shows the same
        // label.
        app.onNode(hasText(text(R.string.merchant_tab_products)) and hasClickAction()).performClick()
        app.waitFor(hasContentDescription(text(R.string.merchant_sections_action)))
        app.onNodeWithContentDescription(text(R.string.merchant_sections_action)).performClick()
        app.waitForText(text(R.string.merchant_sections_intro))
    }

    /** Scrolls the list to the node [matcher] finds, then returns it. */
    private fun scrollTo(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        app.onNode(hasScrollToIndexAction()).performScrollToNode(matcher)
        return app.onNode(matcher)
    }

    /**
     * The description is built from the string with the name wrapped by bidiIsolate, so it equals
     * what the screen builds.
     */
    private fun described(id: Int, name: String) = hasContentDescription(text(id, bidiIsolate(name)))
    private fun orderOf(id: String) = world.sections.first { it.id == id }.order

    @Test fun sectionIsAddedAfterBlankNameIsRefused() {
        openSections()
        app.onNodeWithText(text(R.string.merchant_sections_add_action)).performClick()
        // With the name field empty, adding shows the required message and the world keeps its two
        // seeded sections.
        app.waitForText(text(R.string.merchant_sections_name_required))
        assertEquals(2, world.sections.size)

        app.onNode(hasSetTextAction() and hasText(text(R.string.merchant_sections_name_ar_label))).performTextInput("حلويات")
        app.onNodeWithText(text(R.string.merchant_sections_add_action)).performClick()
        // Polls the world without locking it, until the new Arabic name appears or the ten seconds
        // run out.
        app.waitUntil(10_000) { world.sections.any { it.names.ar == "حلويات" } }
        app.waitScrollTo(hasText("حلويات", substring = true))
        assertEquals(3, world.sections.size)
    }

    @Test fun sectionIsRenamedMovedAndDeleted() {
        openSections()
        // The section named here is section-2, as the world check after saving shows.
        scrollTo(described(R.string.merchant_sections_rename_for, "الصباح")).performClick()
        app.onNode(hasSetTextAction() and hasText("الصباح")).performTextReplacement("المساء")
        scrollTo(hasText(text(R.string.merchant_sections_rename_save))).performClick()
        app.waitUntil(10_000) { world.sections.first { it.id == "section-2" }.names.ar == "المساء" }
        app.waitForText("المساء", substring = true)

        // The buttons stay disabled until the app has the server's new order, so each move waits for the list too.
        scrollTo(described(R.string.merchant_sections_move_down_for, "الأكثر طلباً")).performClick()
        app.waitUntil(10_000) { orderOf("section-1") == 2 && orderOf("section-2") == 1 }
        app.waitFor(described(R.string.merchant_sections_move_up_for, "الأكثر طلباً") and isEnabled())
        scrollTo(described(R.string.merchant_sections_move_up_for, "الأكثر طلباً")).performClick()
        app.waitUntil(10_000) { orderOf("section-1") == 1 && orderOf("section-2") == 2 }
        app.waitFor(described(R.string.merchant_sections_move_down_for, "الأكثر طلباً") and isEnabled())

        // Cancelling the dialog must leave both sections; waitForIdle lets the app finish handling
        // the tap before the count is read.
        scrollTo(described(R.string.merchant_sections_delete_for, "المساء")).performClick()
        app.onNodeWithText(text(R.string.merchant_action_cancel)).performClick()
        app.waitForIdle()
        assertEquals(2, world.sections.size)
        scrollTo(described(R.string.merchant_sections_delete_for, "المساء")).performClick()
        // Restricting the match to nodes inside the dialog picks its confirm button rather than
        // any other node with the same text.
        app.onNode(hasText(text(R.string.merchant_sections_delete_action)) and hasAnyAncestor(isDialog())).performClick()
        app.waitUntil(10_000) { world.sections.none { it.id == "section-2" } }
    }
}
