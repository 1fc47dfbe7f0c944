/*
 * Builds the reviews adapter from FeedBacksRequest and, for a signed-in user, stacks a one-row
 * send card above it with ConcatAdapter. Binding the card stores it in sendView. The photo
 * picker's result, the remove-photo dialog and a successful send all act on that field, so they
 * reach whichever card was bound last. A sent review resets the card and calls load again, which
 * rebuilds both adapters.
 */
package com.norneno.presentation.feature.feedback.presenter

import android.net.Uri
import android.util.Base64
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.ConcatAdapter
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.request.FeedBacksRequest
import com.norneno.data.ws.request.OrderFeedbacksRequest
import com.norneno.data.ws.request.SendFeedbackRequest
import com.norneno.presentation.base.list.ItemsAdapter
import com.norneno.presentation.base.list.ListPresenter
import com.norneno.presentation.feature.feedback.view.FeedBackItemView
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import dialog.addNegative
import dialog.addPositive
import dialog.okButton
import java.io.File
import m2.showDialog
import q1.SessionStore

/**
 * Lists the reviews; a signed-in user also gets the "write a review" card on top, which picks one
 * of their orders and a photo and sends the review, after which the list is loaded again.
 */
class ReviewsPresenter(screen: View) : ListPresenter(screen) {
    /**
     * Null until the send card is first bound. Every use is a safe call, so a photo or reset
     * action before then does nothing.
     */
    private var sendView: SendFeedbackItemView? = null
    /**
     * Registered with the activity's result registry under a fixed key when the presenter is
     * built. A cancelled pick gives a null uri and attaches nothing.
     */
    private val pickPhoto = (screen.context as ComponentActivity).activityResultRegistry
        .register("feedback_photo", ActivityResultContracts.GetContent()) { uri -> uri?.let(::attachPhoto) }

    override fun load() = request(FeedBacksRequest()) {
        val reviews = ItemsAdapter(R.layout.list_item_feedback, it.reviews.orEmpty()) { view: FeedBackItemView, review: FeedBack ->
            view.bindFeedBack(review, review.userType, null)
        }
        list.adapter = if (SessionStore.isAuthorized()) {
            // listOf(Unit) gives the card adapter exactly one row, and bindSendView binds it.
            ConcatAdapter(ItemsAdapter(R.layout.list_item_send_feedback, listOf(Unit)) { view: SendFeedbackItemView, _: Unit -> bindSendView(view) }, reviews)
        } else {
            reviews
        }
    }

    private fun bindSendView(view: SendFeedbackItemView) {
        sendView = view
        view.setListeners(::onPhotoClick, ::send, list)
        // The user's orders for the card are fetched again each time the card is bound.
        request(OrderFeedbacksRequest(), view) { view.bindOrderFeedbacks(it) }
    }

    /** Picks a photo; one already attached can be removed. */
    private fun onPhotoClick(hasPhoto: Boolean) {
        // With no photo attached, the picker opens for any image type. With one attached, a dialog
        // asks whether to remove it, and only the positive answer clears it.
        if (!hasPhoto) return pickPhoto.launch("image/*")
        screen.context.showDialog(R.string.feedback_remove_photo) {
            addPositive { sendView?.setImageFile(null) }
            addNegative {}
        }
    }

    private fun attachPhoto(uri: Uri) {
        // The millisecond timestamp gives each copy a new name in the cache directory, so an
        // earlier copy is not overwritten.
        val file = File(screen.context.cacheDir, "feedback_${System.currentTimeMillis()}.jpg")
        // Copies the picked content into the local file, with both streams closed by use, so send
        // can later read it as a plain File.
        screen.context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use(input::copyTo) }
        sendView?.setImageFile(file)
    }

    private fun send(text: String, type: FeedBackType?, photo: File?, orderId: String?) {
        // The photo travels as one line of Base64 text, because NO_WRAP adds no line breaks. No
        // photo gives a null image.
        val image = photo?.readBytes()?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
        // A failed send shows the error's message in a dialog and leaves the card untouched, so
        // the user can try again.
        request(SendFeedbackRequest(text, type, orderId, image), onError = { screen.context.showDialog(it.message.orEmpty()) { okButton {} } }) {
            sendView?.reset()
            // Reloading rebuilds the adapters, so the list is fetched again after the review is
            // sent.
            load()
        }
    }
}
