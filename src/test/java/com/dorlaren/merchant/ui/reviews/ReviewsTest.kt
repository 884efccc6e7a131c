/*
 * Drives the reviews screen under My Store against the backend replacement and checks both the
 * screen and the stub world. One test narrows the list with the filter chips and pages through
 * older reviews added to the world. Another publishes a reply to rev-3 and then edits it. The
 * third cancels a report, sends one, and follows the review's order link.
 */
package com.dorlaren.merchant.ui.reviews

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.AppRule
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.openTabRow
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitFor
import com.dorlaren.merchant.waitForNoText
import com.dorlaren.merchant.waitForText
import com.dorlaren.stub.backend.Review
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen, so the first cards are all composed and a filtered-out review is truly absent.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class ReviewsTest {
    /**
     * Runs once before the rule launches MainActivity, so TestBackend is ready for the first
     * launch.
     */
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val world get() = TestBackend.stub.world

    /**
     * Resetting before each test keeps reviews, replies and reports written by one test out of the
     * next.
     */
    @Before fun freshWorld() { TestBackend.fresh() }

    /**
     * The newest chip appearing is the sign that the reviews screen has loaded.
     */
    private fun AppRule.openReviews() {
        openTabRow(R.string.merchant_tab_my_store, R.string.merchant_my_store_reviews_row)
        waitForText(text(R.string.merchant_reviews_filter_newest))
    }

    /**
     * Scrolls first so that a node below the visible part of the list can still be clicked.
     */
    private fun AppRule.tap(value: String) = onNodeWithText(value).performScrollTo().performClick()

    /**
     * Each unanswered card can have its own reply field; the first belongs to rev-3, as the world
     * check after sending shows.
     */
    private fun AppRule.replyField(): SemanticsNodeInteraction =
        onAllNodes(hasSetTextAction() and hasText(text(R.string.merchant_reviews_reply_label)))[0]

    @Test fun filtersNarrowTheListAndLoadMoreFetchesTheNextPage() {
        val old = Instant.now().minus(Duration.ofDays(40))
        // Twenty rating-3 reviews on ord-6, aged 40 to 59 days (i = 19 gives 40 + 19); the oldest
        // is "old review 19", which only appears after a further page is loaded.
        repeat(20) { i ->
            world.reviews += Review("rev-old-$i", "ord-6", 3, "old review $i", "زبون $i", old.minus(Duration.ofDays(i.toLong())))
        }
        app.openReviews()
        app.waitForText("الخبز طازج")
        // The low-rating chip removes the card with the first text and keeps the one with the
        // second.
        app.tap(text(R.string.merchant_reviews_filter_low))
        app.waitForNoText("الخبز طازج")
        app.onNodeWithText("وصل الطلب بارداً").assertExists()
        // The unanswered chip brings the first card back, so the chips replace one another rather
        // than combine, and it hides the card with the third text.
        app.tap(text(R.string.merchant_reviews_filter_unanswered))
        app.waitForText("الخبز طازج")
        app.onAllNodesWithText("أطيب مناقيش في البلد").assertCountEquals(0)
        app.tap(text(R.string.merchant_reviews_filter_newest))
        app.waitForText("أطيب مناقيش في البلد")
        val list = app.onNode(hasScrollToIndexAction())
        // Load more sits at the end of the list; once it has been used it disappears, and the
        // oldest added review can then be scrolled to.
        list.performScrollToNode(hasText(text(R.string.merchant_reviews_load_more)))
        app.tap(text(R.string.merchant_reviews_load_more))
        app.waitForNoText(text(R.string.merchant_reviews_load_more))
        list.performScrollToNode(hasText("old review 19"))
    }

    @Test fun replyIsSentThenEdited() {
        app.openReviews()
        app.replyField().performTextInput("نعتذر عن التأخير")
        // Requiring a click action skips nodes with the same text that cannot be tapped, and [0]
        // takes the first button, the one on rev-3's card.
        app.onAllNodes(hasText(text(R.string.merchant_reviews_reply_action)) and hasClickAction())[0].performClick()
        // The card shows the published reply (not just the field) before its edit action is looked for.
        app.waitFor(hasText("نعتذر عن التأخير") and !hasSetTextAction())
        assertEquals("نعتذر عن التأخير", world.reviews.first { it.id == "rev-3" }.reply!!.text)

        app.waitForText(text(R.string.merchant_reviews_reply_edit_action)).performClick()
        app.replyField().performTextReplacement("نعتذر، سنصلح ذلك")
        app.tap(text(R.string.merchant_reviews_reply_save_edit_action))
        app.waitFor(hasText("نعتذر، سنصلح ذلك") and !hasSetTextAction())
        assertEquals("نعتذر، سنصلح ذلك", world.reviews.first { it.id == "rev-3" }.reply!!.text)
    }

    @Test fun reportIsCancelledThenSentAndOrderOpens() {
        app.openReviews()
        // The reviewer's name is wrapped with bidiIsolate to match the description the screen
        // builds, so the strings compare equal.
        val report = text(R.string.merchant_reviews_report_action_description, bidiIsolate("خالد س."))
        app.onNodeWithContentDescription(report).performScrollTo().performClick()
        app.waitForText(text(R.string.merchant_reviews_report_title))
        // The report is only sent on the second attempt, so the world's last report can only be
        // that one.
        app.tap(text(R.string.merchant_action_cancel))
        app.waitForNoText(text(R.string.merchant_reviews_report_title))

        app.onNodeWithContentDescription(report).performScrollTo().performClick()
        app.waitForText(text(R.string.merchant_reviews_report_reason_personal_data)).performScrollTo().performClick()
        app.tap(text(R.string.merchant_reviews_report_send))
        app.waitForText(text(R.string.merchant_reviews_report_pending))
        // Comparing the three fields as one list reports all of them together when any of them
        // differs.
        val sent = world.reviewReports.last()
        assertEquals(listOf("rev-3", "personal_data", "pending"), listOf(sent.review_id, sent.reason, sent.status))

        app.tap(text(R.string.merchant_reviews_order_number, bidiIsolate("5")))
        app.waitForText(text(R.string.merchant_order_card_number, bidiIsolate("5")))
    }
}
