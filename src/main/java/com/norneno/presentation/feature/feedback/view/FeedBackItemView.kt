/*
 * A card view that shows one feedback entry: its date, text, author name or an anonymous label, a
 * colored status, an optional image and an optional reply that opens on tap. bindFeedBack stores
 * the entry, user type and options callback, then runs the bind helpers, which read those stored
 * fields. Because feedBack is lateinit, the click handlers and the shadowColor getter work only
 * after bindFeedBack has run. onFinishInflate styles the options icon and reply button and wires
 * the image click once, after the layout is inflated.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.IconImageView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import e5.ImageViewerDialog
import k4.UserType
import k6.DrawableTintUtils
import m2.ThemeColors
import m2.ViewUtils
import o2.FragmentHost

class FeedBackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val dateView by ViewUtils.findLazy<IconDateTextView>(this, R.id.item_feedback_date)
    private val textView by ViewUtils.findLazy<IconDateTextView>(this, R.id.item_feedback_text)
    private val answerText by ViewUtils.findLazy<IconDateTextView>(this, R.id.item_feedback_answer)
    private val statusView by ViewUtils.findLazy<IconDateTextView>(this, R.id.item_feedback_status)
    private val imageView by ViewUtils.findLazy<WebImageView>(this, R.id.item_feedback_image)
    private val imageBackground by ViewUtils.findLazy<FrameLayout>(
        this,
        R.id.item_feedback_image_background
    )
    private val answerContainer by ViewUtils.findLazy<View>(this, R.id.answer_view)
    private val optionsView by ViewUtils.findLazy<IconImageView>(this, R.id.item_feedback_options)
    private val answerButton by ViewUtils.findLazy<LinearLayout>(
        this,
        R.id.item_feedback_answer_button
    )

    private val mainShadowColor by lazy {
        ThemeColors.getAttrColor(context, R.attr.colorShadow)
    }

    private val peaGreenColor by lazy {
        ThemeColors.getColor(context, R.color.pea_green)
    }

    private val pinkishRedColor by lazy {
        ThemeColors.getColor(context, R.color.pinkish_red)
    }

    /**
     * Receives the feedback id and a flag that is true only when the entry has a non-empty answer.
     */
    private var optionsListener: ((String, Boolean) -> Unit)? = null

    /**
     * Assigned only in bindFeedBack; reading it earlier, for example from a click, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var feedBack: FeedBack
    private var userType: UserType? = null

    // The feedback author sees the publication state as the shadow color
    @get:ColorInt
    private val shadowColor: Int
        get() = if (userType == UserType.FEEDBACK_USER) {
            // For example, an author viewing a published entry gets a pea green shadow, and an
            // unpublished one gets pinkish red.
            if (feedBack.isPublished) peaGreenColor else pinkishRedColor
        } else {
            mainShadowColor
        }

    /**
     * Does nothing when the entry has no image URL or the context is not a FragmentHost.
     */
    private fun openImageDialog(view: View) {
        val link = feedBack.imageUrl
        if (!link.isNullOrEmpty()) {
            (context as? FragmentHost)?.let {
                ImageViewerDialog(it.supportFragmentManager, link).show()
            }
        }
    }

    private fun bindAnswer() {
        // A null answer and an empty string both count as unanswered.
        val isAnswered = !feedBack.answer.isNullOrEmpty()

        ViewUtils.setVisible(answerButton, isAnswered)
        // The container is hidden on every bind, so a reused card starts collapsed even if its
        // previous entry's reply was open.
        ViewUtils.setVisible(answerContainer, false)

        if (isAnswered) {
            answerText.text = feedBack.answer
        }

        answerButton.setOnClickListener { showAnswerView(it) }
    }

    /**
     * Swaps the button for the reply container; it stays open until the next bind hides it again.
     */
    private fun showAnswerView(view: View) {
        ViewUtils.setVisible(answerButton, false)
        ViewUtils.setVisible(answerContainer, true)
    }

    private fun bindImage() {
        // Clips the image to the frame's outline; the frame is hidden when there is no URL, so
        // nothing loads then.
        imageBackground.clipToOutline = true
        ViewUtils.setVisible(imageBackground, !feedBack.imageUrl.isNullOrEmpty())
        if (!feedBack.imageUrl.isNullOrEmpty()) {
            imageView.loadImage(
                imageUrl = feedBack.imageUrl,
                scaleType = ImageView.ScaleType.CENTER_CROP,
            )
        }
    }

    private fun onOptionsClick(view: View) {
        val id = feedBack.id
        val defaultAnswer = feedBack.answer
        // For example, an answer of "" or null gives false, and "Thanks" gives true.
        val isVisibleDelete = !defaultAnswer.isNullOrEmpty()
        optionsListener?.invoke(id, isVisibleDelete)
    }

    /**
     * The name is written into statusView, which bindStatus then colors and gives an icon.
     */
    private fun bindName() {
        if (feedBack.name.isNullOrEmpty()) {
            statusView.setText(R.string.feedback_anonymous_name)
        } else {
            statusView.text = feedBack.name
        }
    }

    private fun bindStatus() {
        // Statuses other than POSITIVE and NEGATIVE get the plain text color and no icon, so a
        // recycled card does not keep the previous entry's styling.
        when (feedBack.status) {
            FeedBackType.POSITIVE -> {
                statusView.setTextColor(peaGreenColor)
                statusView.setIcon(R.drawable.ic_positive_feedback, needTint = true)
            }

            FeedBackType.NEGATIVE -> {
                statusView.setTextColor(pinkishRedColor)
                statusView.setIcon(R.drawable.ic_negative_feedback, needTint = true)
            }

            else -> {
                statusView.setTextColor(ThemeColors.getAttrColor(context, R.attr.colorMainText))
                statusView.setCompoundDrawablesRelative(null, null, null, null)
            }
        }
    }

    fun bindFeedBack(
        feedBack: FeedBack,
        userType: UserType?,
        optionsListener: ((String, Boolean) -> Unit)?,
    ) {
        this.optionsListener = optionsListener
        // feedBack and userType must be set before the helpers below, because they and the
        // shadowColor getter read these fields.
        this.feedBack = feedBack
        this.userType = userType
        dateView.setDate(feedBack.date)
        textView.text = feedBack.text
        bindName()
        bindStatus()
        bindImage()
        // Runs after userType is stored, since the shadow color depends on whether the viewer is
        // the feedback author.
        applyShadowColor()
        setupOptionsClick()
        bindAnswer()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Done here once rather than per bind because the child views can be looked up only after
        // inflation finishes.
        DrawableTintUtils.tint(
            drawable = optionsView.drawable,
            color = ThemeColors.getAccentColor(context),
            mode = DrawableTintUtils.TintMode.SRC_IN,
        )
        answerButton.setBackgroundColor(ThemeColors.getAccentColor(context))
        imageView.setOnClickListener { openImageDialog(it) }
    }

    private fun setupOptionsClick() {
        optionsView.setOnClickListener { onOptionsClick(it) }
    }

    private fun applyShadowColor() {
        setShadowColor(shadowColor)
    }

}
