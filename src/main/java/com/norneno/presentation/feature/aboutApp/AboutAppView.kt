/*
 * Shows a screen listing legal documents, app and support information and, for signed-in users,
 * data export and deletion actions, all as rows in one container. A presenter drives it through
 * the contract: it installs refresh, email and delete callbacks, toggles loading, and passes a
 * documents response to showDocuments, which rebuilds every section. Each section inflates a
 * titled list and fills it through addListItem. Clicks either open a URL or mail client directly,
 * or show a confirmation or input dialog whose positive button calls the stored callback.
 */
package com.norneno.presentation.feature.aboutApp

import android.content.Context
import android.os.Build
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import input.InputViewType
import com.NorneNo.KorkinoVashiSushi.BuildConfig
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.ws.response.DocumentsResponse
import com.norneno.presentation.base.view.IconImageView
import com.norneno.presentation.base.view.base.BaseEditText
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.inputView.TextInputView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import info.AppInfo
import utils.DialogHelper
import utils.ResourceUtils
import m2.ThemeColors
import m2.ViewUtils
import contract.AboutAppContract
import q1.AppConfig
import q1.SessionStore
import dialog.DialogBuilderUtils

/**
 * Used both as the label of the version row and in the support message body, so the two always
 * match.
 */
private const val VERSION_APP = "7.4.7"

/**
 * Timestamp pattern for the last line of the support message, applied in the time zone named
 * below.
 */
private const val FORMAT_DATE = "yyyy-MM-dd HH:mm:ss"
private const val FORMAT_DATE_TIME_ZONE = "gmt"

class AboutAppView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr), AboutAppContract {

    private val swipeRefresh by ViewUtils.bindView<SwipeRefreshLayout>(this, R.id.about_app_refresh)
    private val progressView by ViewUtils.bindView<View>(this, R.id.progress_view)
    private val containerView by ViewUtils.bindView<ViewGroup>(this, R.id.about_app_container)

    /**
     * Both callbacks stay null until the presenter sets them, and the dialogs invoke them with a
     * safe call, so confirming before that does nothing.
     */
    private var emailListener: ((email: String) -> Unit)? = null
    private var deleteDataListener: (() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The pull-to-refresh spinner takes the theme accent colour once the child views exist.
        swipeRefresh.setColorSchemeColors(ThemeColors.getAccentColor(context))
    }

    override fun setRefreshListener(listener: () -> Unit) {
        swipeRefresh.setOnRefreshListener(listener)
    }

    override fun showDocuments(documentsResponse: DocumentsResponse) {
        // Clearing first lets each refresh rebuild the sections instead of appending duplicates;
        // they are added in the order documents, app info, then data.
        containerView.removeAllViews()

        addDocumentsSection(documentsResponse)
        addAppInfoSection(documentsResponse)

        // The export and delete actions only make sense for an account, so guests see just the
        // first two sections.
        if (SessionStore.isAuthorized()) {
            addDataSection()
        }
    }

    override fun setEmailListener(listener: (email: String) -> Unit) {
        emailListener = listener
    }

    override fun setDeleteDataListener(listener: () -> Unit) {
        deleteDataListener = listener
    }

    override fun showLoading() {
        // While the swipe spinner is already running, the full progress view stays hidden so only
        // one indicator shows.
        if (!swipeRefresh.isRefreshing) ViewUtils.show(progressView)
    }

    override fun hideLoading() {
        // Hiding stops both indicators, whichever one showLoading started.
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        ViewUtils.hide(progressView)
    }

    private fun addDataSection() {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.custom_title_list, containerView, false)

        view.findViewById<BaseTextView>(R.id.title_list_text).text = ResourceUtils.getString(R.string.about_app_date)
        val viewGroup = view.findViewById<ViewGroup>(R.id.title_list_items)

        // The divider goes under the download row but not the delete row, which is the last row of
        // the section.
        addListItem(R.drawable.ic_download, ResourceUtils.getString(R.string.download_date), viewGroup, true) {
            showDownloadEmailDialog()
        }
        addListItem(R.drawable.ic_delete_basket, ResourceUtils.getString(R.string.delete_all_data), viewGroup, false) {
            showDeleteDataDialog()
        }

        containerView.addView(view)
    }

    private fun addAppInfoSection(documents: DocumentsResponse) {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.custom_title_list, containerView, false)

        view.findViewById<BaseTextView>(R.id.title_list_text).text = ResourceUtils.getString(R.string.title_app)
        val viewGroup = view.findViewById<ViewGroup>(R.id.title_list_items)

        // The support row is added only when the response carries a non-empty email; otherwise the
        // section holds just the version row.
        documents.data?.supportEmail?.takeIf { it.isNotEmpty() }?.let { email ->
            addListItem(R.drawable.ic_email, ResourceUtils.getString(R.string.support_write_email), viewGroup, true) {
                ThemeColors.sendEmail(
                    context = context,
                    email = email,
                    subject = "${ResourceUtils.getString(R.string.support_write_email_theme)} ${ResourceUtils.getString(R.string.app_name)}",
                    message = getMessageTextForSupport()
                )
            }
        }

        // Without a click listener this row is display-only and addListItem disables its icon.
        addListItem(R.drawable.ic_app_filled, "v$VERSION_APP", viewGroup, false)

        containerView.addView(view)
    }

    private fun getMessageTextForSupport(): String {
        return StringBuilder().apply {
            appendLine(ResourceUtils.getString(R.string.device_info))
            appendLine("Version: $VERSION_APP")
            appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("Android: ${Build.VERSION.SDK_INT}")
            appendLine("App ID: ${BuildConfig.APPLICATION_ID}")
            appendLine("Device UUID: ${AppInfo.getDeviceId()}")
            appendLine("Branch ID: ${AppConfig.getBranchId()}")
            appendLine("Chain ID: ${AppConfig.getChainId()}")
            // The account line appears only when there is a signed-in account, so the report for a
            // guest omits it. The session and its token are credentials and never go into the mail.
            SessionStore.getClient()?.userId?.let { appendLine("Account ID: $it") }
            // A new formatter is built for each message and given an explicit zone, so the stamp
            // does not depend on the device zone.
            val sdf = SimpleDateFormat(FORMAT_DATE, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone(
                FORMAT_DATE_TIME_ZONE) }
            append("DateTime: ${sdf.format(Date())}")
        }.toString()
    }

    private fun addDocumentsSection(documents: DocumentsResponse) {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.custom_title_list, containerView, false)

        view.findViewById<BaseTextView>(R.id.title_list_text).text = ResourceUtils.getString(R.string.title_documents)
        val viewGroup = view.findViewById<ViewGroup>(R.id.title_list_items)

        // A null data or documents list leaves the section with its title and no rows.
        documents.data?.documents?.let { documentsList ->
            documentsList.forEachIndexed { index, document ->
                val id = document.id
                val url = document.link

                // Entries missing either an id or a link are skipped.
                if (id != null && url != null) {
                    // The divider is hidden only for the last index of the whole list; with three
                    // documents, indices 0 and 1 get one and index 2 does not.
                    val showDivider = index != documentsList.size - 1
                    addDocumentItem(id, url, viewGroup, showDivider)
                }
            }
        }

        containerView.addView(view)
    }

    private fun addDocumentItem(documentId: String, documentUrl: String, parentViewGroup: ViewGroup, showDivider: Boolean) {
        // The label is looked up by resource name built from the lower-cased id, so an id of
        // PRIVACY looks for document_privacy.
        val label = ResourceUtils.getStringByName("document_${documentId.lowercase(Locale.ENGLISH)}")
        // When that lookup yields null or an empty string, the raw document id is shown instead.
        addListItem(R.drawable.ic_vacancy_duties, label.orEmpty().ifEmpty { documentId }, parentViewGroup, showDivider) {
            ThemeColors.openUrl(context, documentUrl, true)
        }
    }

    /**
     * Inflates one row, sets its icon, title, optional value and divider, wires the click, and
     * appends it to the given section list.
     */
    private fun addListItem(
        @DrawableRes imageResource: Int,
        title: String,
        parentViewGroup: ViewGroup,
        showDivider: Boolean,
        value: String? = null,
        clickListener: ((view: View) -> Unit)? = null
    ) {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.custom_title_list_item, parentViewGroup, false)

        view.findViewById<IconImageView>(R.id.title_list_item_icon).setImageResource(imageResource)

        view.findViewById<TextInputView>(R.id.title_list_item_text).apply {
            applyInputType(InputViewType.CLICK_NEW)

            // The row icon is enabled only for clickable rows, marking which ones react to a tap.
            if (clickListener != null) {
                setIconEnabled(true)
                setClickListener { clickListener.invoke(it) }
            } else {
                setIconEnabled(false)
            }

            setTitleHint(title)

            if (value?.isNotEmpty() == true) {
                setText(value)
            }

            setTextAndState(value, false)
        }

        // Hiding the divider on the last row of each section avoids a line right above the next
        // section title.
        ViewUtils.setVisible(view.findViewById<View>(R.id.title_list_item_divider), showDivider)

        parentViewGroup.addView(view)
    }

    private fun showDownloadEmailDialog() {
        // The field is created in code and handed to the dialog as its content, and it uses the
        // email keyboard variant.
        val emailTextView = BaseEditText(context).apply {
            ViewUtils.applyTextStyle(this, R.style.ValueTextStyle)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        // Focus and the keyboard are requested after the dialog animation duration, once the field
        // is on screen in the shown dialog.
        postDelayed({ focusAndShowKeyboard(emailTextView) }, context.resources.getInteger(R.integer.dialog_anim_duration).toLong())

        DialogHelper.showInputDialog(context, ResourceUtils.getString(R.string.email_for_receive), null, false, emailTextView) {
            // A null text reaches the callback as an empty string, so the listener always receives
            // a non-null value.
            DialogBuilderUtils.positiveButton(this) { emailListener?.invoke(emailTextView.text?.toString() ?: "") }
            DialogBuilderUtils.negativeButton(this) {}
        }
    }

    private fun showDeleteDataDialog() {
        DialogHelper.showDialog(context, ResourceUtils.getString(R.string.delete_data_description)) {
            // Deletion runs only after the user confirms; the negative button just closes the
            // dialog.
            DialogBuilderUtils.positiveButton(this) { deleteDataListener?.invoke() }
            DialogBuilderUtils.negativeButton(this) {}
        }
    }

    private fun focusAndShowKeyboard(editText: BaseEditText) {
        // Focus is taken before the keyboard is shown so the keyboard targets this field.
        editText.requestFocus()
        ViewUtils.showKeyboard(editText)
    }
}
