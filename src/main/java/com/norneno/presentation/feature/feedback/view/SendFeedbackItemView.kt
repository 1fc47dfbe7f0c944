/*
 * A list card for leaving feedback on an order. It switches between a collapsed prompt and an
 * expanded form holding text, an optional photo, a positive or negative rating and an order
 * selector. The host must call setListeners first: it supplies the photo and send callbacks and
 * the RecyclerView that serves as the transition root, and until then expanding or collapsing does
 * nothing. bindOrderFeedbacks fills the selector from a server response and selectOrderFeedback
 * records the chosen order. The send button passes text, rating, photo file and order id to the
 * send callback, and a pending order from PendingFeedbackStore opens the form by itself.
 */
package com.norneno.presentation.feature.feedback.view

import analytics.FeedbackTracker
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.OrderFeedBackResponse
import com.norneno.presentation.base.view.IconImageView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import l2.DateFormatter
import dialog.addNegative
import dialog.addPositive
import m2.MoneyFormatter
import m2.ParameterDialogHelper
import utils.ResourceUtils
import m2.attrColor
import m2.dp
import m2.findLazy
import m2.gone
import m2.hideKeyboard
import m2.mainBackgroundColor
import m2.requireColor
import m2.requireCompatDrawable
import m2.setMaxLength
import m2.setVisible
import m2.showDialog
import m2.visible
import feedback.PendingFeedbackStore
import dc.VectorIcon
import java.io.File
import java.util.Date
import java.util.Locale
import navigation.NavigationHost
import progress.ProgressView
import q1.AppConfig
import q1.AppPreferences
import k6.ShapeDrawableFactory

/**
 * Also acts as a ProgressView whose spinner sits beside the order selector, so the host can show
 * it while order data loads.
 */
class SendFeedbackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : ShadowRoundedView(context, attrs, defStyleAttr), ProgressView {

    private val writeFeedbackContainer: View by findLazy(R.id.item_write_feedback_container)
    private val writeFeedbackBonus: TextView by findLazy(R.id.item_send_feedback_bonus)
    private val feedbackContainer: View by findLazy(R.id.item_send_feedback_container)
    private val imageView: WebImageView by findLazy(R.id.item_send_feedback_image)
    private val feedbackText: TextView by findLazy(R.id.item_send_feedback_text)
    private val positiveButton: TextView by findLazy(R.id.item_send_feedback_positive)
    private val negativeButton: TextView by findLazy(R.id.item_send_feedback_negative)
    private val closeSend: IconImageView by findLazy(R.id.item_send_feedback_close)
    private val selectOrder: TextView by findLazy(R.id.item_send_feedback_select_order)
    private val selectOrderIcon: View by findLazy(R.id.item_send_feedback_select_icon)
    private val selectOrderProgress: View by findLazy(R.id.item_send_feedback_select_progress)

    private val sendButton: View by findLazy(R.id.item_send_feedback_send)

    /**
     * Built on first use, with the app language and the device locale, and used only by the
     * Date?.dateFormat extension below.
     */
    private val dateFormat: DateFormatter by lazy {
        DateFormatter(AppConfig.language(), Locale.getDefault())
    }

    private val addPhotoDrawable: Drawable by lazy { context.requireCompatDrawable(R.drawable.ic_add_photo) }
    private val peaGreenColor by lazy { context.requireColor(R.color.pea_green) }
    private val pinkishRedColor by lazy { context.requireColor(R.color.pinkish_red) }

    /**
     * The attached photo, with null meaning none. The photo click callback learns from it whether
     * a photo is already set, and send passes it on unchanged.
     */
    private var imageFile: File? = null
    private var photoClickListener: ((Boolean) -> Unit)? = null
    /**
     * Arguments in order: feedback text, the rating or null, the photo file or null, and the
     * selected order id or null.
     */
    private var sendFeedbackListener: ((String, FeedBackType?, File?, String?) -> Unit)? = null
    private var selectedOrderFeedBack: OrderFeedback? = null

    /**
     * Root for the expand/collapse animation. It is null until setListeners runs, and
     * setWriteFeedbackVisible returns early while it is null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Runs on the main thread and is used only for the delayed pending-feedback display. It is
     * cleared on detach.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Gives each rating button a filled background in its own color, with text that is white when
     * selected and in the button's color otherwise. Clicking one selects it and deselects the
     * other, so clicks leave at most one selected; only reset clears both.
     */
    private fun initFeedbackButtons() {
        val radius = context.dp(2)
        positiveButton.background = ShapeDrawableFactory.createFilled(context, peaGreenColor, radius)
        positiveButton.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(),
                ),
                intArrayOf(
                    Color.WHITE,
                    peaGreenColor,
                ),
            ),
        )
        positiveButton.setOnClickListener {
            it.isSelected = true
            negativeButton.isSelected = false
        }
        negativeButton.background =
            ShapeDrawableFactory.createFilled(context, pinkishRedColor, radius)
        negativeButton.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(),
                ),
                intArrayOf(
                    Color.WHITE,
                    pinkishRedColor,
                ),
            ),
        )

        negativeButton.setOnClickListener {
            it.isSelected = true
            positiveButton.isSelected = false
        }
    }

    /**
     * A null response counts as an empty list. With 0 orders the selector shows a prompt and
     * offers to go to the menu; with 1 order it is chosen and the selector is not clickable; with
     * more, the first is preselected and a click opens the picker. For example, with 3 orders the
     * first is selected, the dropdown icon shows and the picker lists all 3.
     */
    fun bindOrderFeedbacks(result: OrderFeedBackResponse?) {
        val orderFeedBacks = result?.orderFeedBacks ?: emptyList()
        when (orderFeedBacks.size) {
            0 -> {
                selectOrder.text = ResourceUtils.getString(R.string.feedback_empty_order)
                selectOrder.setOnClickListener {
                    context.showDialog(R.string.general_go_to_menu) {
                        // The navigation runs only when the context is a NavigationHost; otherwise
                        // the positive button just closes the dialog.
                        addPositive {
                            (this@SendFeedbackItemView.context as? NavigationHost)?.navigate(MenuTypeItem.MENU)
                        }
                        addNegative {}
                    }
                }
                selectOrder.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                selectOrderIcon.gone()
            }
            1 -> {
                // With exactly one element, getOrNull(0) is never null here.
                selectOrderFeedback(orderFeedBacks.getOrNull(0))
                selectOrder.setOnClickListener(null)
                selectOrder.gravity = Gravity.CENTER
                selectOrderIcon.gone()
            }
            else -> {
                selectOrderFeedback(orderFeedBacks.getOrNull(0))
                selectOrder.setOnClickListener { showOrderPicker(orderFeedBacks) }
                selectOrder.gravity = Gravity.CENTER
                selectOrderIcon.visible()
            }
        }
    }

    /**
     * The bound order and the rating are cleared as well, so a send after reset carries a null
     * order id and no rating until others are selected.
     */
    fun reset() {
        // Restores the placeholder photo, clears the text and collapses back to the prompt. The
        // selector's click listener from the last bindOrderFeedbacks stays in place.
        imageView.setDrawable(addPhotoDrawable)
        feedbackText.text = ""
        imageFile = null
        feedbackContainer.gone()
        writeFeedbackContainer.visible()

        selectedOrderFeedBack = null
        selectOrder.text = ResourceUtils.getString(R.string.feedback_select_order)
        positiveButton.isSelected = false
        negativeButton.isSelected = false
    }

    fun setListeners(
        photoClickListener: (Boolean) -> Unit,
        sendFeedbackListener: (String, FeedBackType?, File?, String?) -> Unit,
        recyclerView: RecyclerView,
    ) {
        this.photoClickListener = photoClickListener
        this.sendFeedbackListener = sendFeedbackListener
        this.recyclerView = recyclerView

        // Existing callbacks are removed first, so repeated setListeners calls, such as on
        // rebinding, leave only one scheduled display, which runs after 250 ms.
        PendingFeedbackStore.getPending()?.let {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ showPendingFeedback(it) }, 250)
        }
    }

    /**
     * Null restores the add-photo placeholder; otherwise the image is loaded from the file's
     * absolute path with center crop.
     */
    fun setImageFile(imageFile: File?) {
        this.imageFile = imageFile
        if (imageFile == null) {
            imageView.setDrawable(addPhotoDrawable)
        } else {
            imageView.loadImage(
                imageUrl = imageFile.absolutePath,
                scaleType = ImageView.ScaleType.CENTER_CROP,
            )
        }
    }

    override fun onDetachedFromWindow() {
        hideKeyboard()
        // Dropping queued callbacks keeps showPendingFeedback from running on a view that is no
        // longer attached.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initFeedbackButtons()
        val backgroundColor = context.attrColor(R.attr.colorEmptyIconMainAlpha)
        selectOrder.background = ShapeDrawableFactory.createBackground(
            context = context,
            color = backgroundColor,
        )

        feedbackText.background = ShapeDrawableFactory.createStroked(context)
        // Feedback text is limited to 595 characters.
        feedbackText.setMaxLength(595)
        imageView.setDrawable(addPhotoDrawable)
        imageView.setOnClickListener { photoClickListener?.invoke(imageFile != null) }
        writeFeedbackContainer.setOnClickListener {
            FeedbackTracker.trackWriteFeedback()
            setWriteFeedbackVisible(true)
        }
        // The view makes no checks of its own: empty text, a null rating, a null photo or a null
        // order id are passed to the callback as they are.
        sendButton.setOnClickListener {
            it.hideKeyboard()
            sendFeedbackListener?.invoke(
                feedbackText.text.toString(),
                getTypeFeedBack(),
                imageFile,
                selectedOrderFeedBack?.id,
            )
        }

        closeSend.setImageDrawable(getCloseIcon())
        closeSend.setOnClickListener {
            it.hideKeyboard()
            setWriteFeedbackVisible(false)
        }

        // The bonus line is worked out once, at inflation, from the preferences held at that
        // moment.
        updateBonusText()
    }

    /**
     * A missing bonus setting defaults to -1.0, which keeps the line hidden. The line shows only
     * when bonuses are enabled and the amount is positive. For example, an enabled amount of 50.0
     * is shown as the formatted 50, while 0 hides the line.
     */
    private fun updateBonusText() {
        val isBonusEnabled = AppPreferences.isBonusEnabled()
        val feedbackBonus = AppPreferences.bonusesSettings()?.ruleSettings?.accrual?.feedback ?: -1.0

        val isVisible = isBonusEnabled && feedbackBonus > 0
        writeFeedbackBonus.setVisible(isVisible)
        if (isVisible) {
            writeFeedbackBonus.text =
                ResourceUtils.getString(R.string.bonus_send_feedback).format(
                    MoneyFormatter.format(feedbackBonus),
                )
        }
    }

    /**
     * Each entry is labelled "#number (date)", the current selection is passed to the dialog, and
     * a choice goes through selectOrderFeedback.
     */
    private fun showOrderPicker(
        orderFeedBacks: List<OrderFeedback>,
    ) {
        ParameterDialogHelper.show(
            anchor = this,
            items = orderFeedBacks,
            selectedParameter = selectedOrderFeedBack,
            labelProvider = { "#${it.number} (${it.date.dateFormat()})" },
            onParameterSelected = ::selectOrderFeedback,
        )
    }

    private fun selectOrderFeedback(orderFeedBack: OrderFeedback?) {
        // A null order is ignored, so the previous selection and its text remain.
        if (orderFeedBack == null) return
        selectedOrderFeedBack = orderFeedBack
        val date = orderFeedBack.date.dateFormat()
        // Shows the order label, the number and the formatted date; for example, number 12 gives
        // "<label> #12 (<date>)".
        selectOrder.text =
            "${ResourceUtils.getString(R.string.bonus_order)} " +
                "#${orderFeedBack.number} " +
                "($date)"
    }

    /**
     * A null date is formatted as the current time.
     */
    private fun Date?.dateFormat(): String {
        return dateFormat.format(this ?: Date())
    }

    /**
     * Selects the order and expands the form, then clears the store so the next setListeners does
     * not show it again.
     */
    private fun showPendingFeedback(orderFeedback: OrderFeedback) {
        selectOrderFeedback(orderFeedback)
        setWriteFeedbackVisible(true)
        PendingFeedbackStore.setPending(null)
    }

    /**
     * Swaps the prompt and the form, then animates bounds over 225 ms with the RecyclerView as
     * root, so neighbouring items shift smoothly too. Without a RecyclerView, visibility stays
     * unchanged.
     */
    private fun setWriteFeedbackVisible(visible: Boolean) {
        val recyclerView = recyclerView ?: return
        val transition = ChangeBounds().apply { setDuration(225) }
        if (visible) {
            writeFeedbackContainer.gone()
            feedbackContainer.visible()
        } else {
            feedbackContainer.gone()
            writeFeedbackContainer.visible()
        }
        TransitionManager.beginDelayedTransition(recyclerView, transition)
    }

    /**
     * Path 1 is filled with the main background color and stroked with the icon color, and path 2
     * is filled with the icon color.
     */
    private fun getCloseIcon(): Drawable {
        val color = context.attrColor(R.attr.colorEmptyIconMain)
        val mainBackground = context.mainBackgroundColor()
        return VectorIcon(context, R.drawable.ic_close).apply {
            path("path_close_1").fill(mainBackground)
            path("path_close_1").stroke(color)
            path("path_close_2").fill(color)
        }
    }

    /**
     * Positive is checked first. The click handlers never leave both buttons selected, and null
     * means no rating was chosen.
     */
    private fun getTypeFeedBack(): FeedBackType? = when {
        positiveButton.isSelected -> FeedBackType.POSITIVE
        negativeButton.isSelected -> FeedBackType.NEGATIVE
        else -> null
    }

    override fun showProgress() {
        selectOrderProgress.visible()
    }

    override fun hideProgress() {
        selectOrderProgress.gone()
    }
}
