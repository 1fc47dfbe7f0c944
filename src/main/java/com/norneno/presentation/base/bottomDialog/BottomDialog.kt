/*
 * Shows a caller-supplied view in a bottom sheet that opens fully expanded, with an optional row
 * of buttons that the caller describes through a DialogBuilder. create stores the view, options
 * and builder lambda, and registers the dialog as an observer of the given lifecycle, so it
 * dismisses itself when that owner is destroyed. onViewCreated then places the view, builds the
 * buttons and fires onReadyCallback. A sheet callback, added again on each start, tracks
 * slideOffset and decides after a drag whether to snap open or hide. onDestroyView drops the
 * observer and every reference to the content and callbacks.
 */
package com.norneno.presentation.base.bottomDialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import builder.DialogBuilder
import com.NorneNo.KorkinoVashiSushi.R
import com.crashlytics.CrashlyticsManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.BottomDialogBinding
import kotlin.math.abs
import utils.DialogHelper
import utils.ResourceUtils
import m2.ThemeColors
import m2.ViewUtils

class BottomDialog : BottomSheetDialogFragment(), LifecycleEventObserver {

    /**
     * Held only in memory, not in arguments, so an instance that the FragmentManager recreates has
     * it null and dismisses itself in onViewCreated.
     */
    private var contentView: View? = null
    private var removeTopLineMargin = false
    private var initializer: ((DialogBuilder) -> Unit)? = null
    private var onReadyCallback: (() -> Unit)? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var binding: BottomDialogBinding? = null
    /**
     * Starts at 1 (fully shown) and then holds the absolute value of the last sheet slide offset;
     * a value of zero or below makes onStart dismiss.
     */
    private var slideOffset: Float = 1.0f
    /**
     * Kept so that addSheetCallback can remove the previous callback before adding a new one.
     */
    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    companion object Factory {
        fun create(
            contentView: View,
            lifecycleOwner: LifecycleOwner,
            removeTopLineMargin: Boolean,
            initializer: ((DialogBuilder) -> Unit)?
        ): BottomDialog {
            return BottomDialog().apply {
                this.contentView = contentView
                this.removeTopLineMargin = removeTopLineMargin
                this.initializer = initializer
                this.lifecycleOwner = lifecycleOwner
                // Registered before the dialog is shown, so the owner's ON_DESTROY reaches
                // onStateChanged and dismisses the dialog.
                lifecycleOwner.lifecycle.addObserver(this)
                setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog)
            }
        }

        fun createAndShow(
            contentView: View,
            fragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            removeTopLineMargin: Boolean,
            initializer: ((DialogBuilder) -> Unit)?
        ): BottomDialog {
            val dialog = create(contentView, lifecycleOwner, removeTopLineMargin, initializer)
            dialog.show(fragmentManager, "BottomDialog")
            return dialog
        }

        /**
         * A zero peek height plus skipCollapsed leaves the sheet with no collapsed stop between
         * expanded and hidden.
         */
        private fun configureBehavior(dialog: BottomDialog, dialogInterface: DialogInterface) {
            dialog.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior?.skipCollapsed = true
            dialog.behavior?.peekHeight = 0
        }
    }

    /**
     * Null until the dialog exists, or when it is not a BottomSheetDialog, so every use goes
     * through a safe call.
     */
    private val behavior: BottomSheetBehavior<FrameLayout>? get() = (dialog as? BottomSheetDialog)?.behavior

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The behavior is configured in the show listener, once the dialog is on screen.
        return super.onCreateDialog(savedInstanceState).also { dialog: Dialog ->
            dialog.setOnShowListener { configureBehavior(this, it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is kept for onViewCreated and setButtonEnabled and is cleared in onDestroy.
        return BottomDialogBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val contentView = this.contentView ?: run {
            dismissAllowingStateLoss()
            return
        }

        ViewUtils.prepareView(contentView)

        // Without a context it returns after prepareView, and the content is never added.
        val context = context ?: return

        val backgroundColor = ThemeColors.getAttrColor(context, R.attr.colorBackground)

        binding!!.bottomDialogContentContainer.background = ThemeColors.tintDrawable(context, R.drawable.bg_bottom_dialog, backgroundColor)

        val arrowColor = ThemeColors.getAttrColor(context, R.attr.colorIconLight)

        binding!!.ivArrowDown.setImageDrawable(ThemeColors.tintDrawable(context, R.drawable.ic_arrow_down_ios, arrowColor))

        if (binding!!.bottomDialogContentContainer.childCount > 0) {
            binding!!.bottomDialogContainer.removeAllViews()
        }

        binding!!.bottomDialogContentContainer.addView(contentView)

        val builder = DialogBuilder()

        // A null initializer leaves the builder empty, which takes the no-buttons branch below.
        initializer?.invoke(builder)

        val buttonsList = builder.build()

        // With no buttons, the button row is hidden and the content gets a fixed bottom margin
        // instead.
        if (buttonsList.isEmpty()) {
            ViewUtils.hide(binding!!.bottomDialogButtonContainer)
            ViewUtils.setMargins(binding!!.bottomDialogContentContainer, bottom = ResourceUtils.getDimen(R.dimen.spacing_huge))
        } else {
            ViewUtils.show(binding!!.bottomDialogButtonContainer)

            // createButtons returns the height of the row, and it receives hideSheet so the
            // buttons can close the sheet.
            val buttonsHeight = DialogHelper.createButtons(
                container = binding!!.bottomDialogButtonContainer,
                buttons = buttonsList,
                hideSheet = { hideSheet() }
            )

            val buttonsMargin = binding!!.bottomDialogButtonContainer.layoutParams as? ViewGroup.MarginLayoutParams
            // Example: a row 120 high with top margin 8 and bottom margin 16 gives the content a
            // bottom margin of 144.
            val bottomMargin = (buttonsMargin?.let {
                it.bottomMargin + it.topMargin
            } ?: 0)

            ViewUtils.setMargins(binding!!.bottomDialogContentContainer, bottom = buttonsHeight + bottomMargin)
        }

        // Fires only if the callback was set before the view was created; setting it later never
        // triggers it.
        onReadyCallback?.invoke()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Only ON_DESTROY of the owner is acted on; all other events are ignored.
            Lifecycle.Event.ON_DESTROY -> dismissAllowingStateLoss()
            else -> {}
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // An IllegalStateException is logged to crash reporting and not rethrown, so the dialog is
        // simply not shown.
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            CrashlyticsManager.logMessage("BottomDialog ${e.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
        // The binding is still set here because onDestroy, which clears it, runs after
        // onDestroyView.
        binding!!.bottomDialogContainer.removeAllViews()
        contentView = null
        onReadyCallback = null
        initializer = null
    }

    override fun onStart() {
        super.onStart()
        addSheetCallback()
        // Dismisses a sheet that was hidden or dragged to zero before the pause, so it does not
        // reappear when the app resumes.
        if (behavior?.state == BottomSheetBehavior.STATE_HIDDEN || slideOffset <= 0.0f) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * When there is no behavior yet, the dialog is dismissed directly instead of animating the
     * sheet away.
     */
    fun hideSheet() {
        if (behavior != null) {
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            super.dismissAllowingStateLoss()
        }
    }

    private fun expandSheet() {
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun setOnReadyCallback(f: (() -> Unit)?) {
        onReadyCallback = f
    }

    /**
     * Acts on the first child whose tag equals tag, and does nothing if none matches. It needs the
     * binding, so it can only be called between onCreateView and onDestroy.
     */
    fun setButtonEnabled(enable: Boolean, tag: String) {
        val container = binding!!.bottomDialogButtonContainer
        var view: View? = null

        for (index in 0 until container.childCount) {
            val child = container.getChildAt(index)
            if (child.tag == tag) {
                view = child
                break
            }
        }

        view?.apply {
            isEnabled = enable
            // A disabled button is drawn at 40% opacity.
            alpha = if (enable) 1f else 0.4f
        }
    }

    // The callback of an earlier start is removed first, so only one is ever registered.
    private fun addSheetCallback() {
        sheetCallback?.let { behavior?.removeBottomSheetCallback(it) }
        behavior?.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                private var lastState: Int = 0

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The absolute value is stored, so offsets on either side of zero count by
                    // size, and reaching exactly zero dismisses the dialog.
                    this@BottomDialog.slideOffset = abs(slideOffset)
                    if (this@BottomDialog.slideOffset <= 0f) {
                        dismissAllowingStateLoss()
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Only a DRAGGING to SETTLING transition leads on; every other transition just
                    // records the new state.
                    if (lastState != BottomSheetBehavior.STATE_DRAGGING) {
                        lastState = newState
                        return
                    }

                    lastState = newState
                    if (newState != BottomSheetBehavior.STATE_SETTLING) {
                        return
                    }

                    // After a drag: snap back open if mostly visible, otherwise hide
                    if (slideOffset > 0.8) {
                        // slideOffset here is the outer field last written by onSlide. Example: a
                        // release at 0.9 snaps the sheet open, while 0.8 or lower hides it.
                        expandSheet()
                    } else {
                        hideSheet()
                    }
                }
            }.also { sheetCallback = it }
        )
    }
}
