/*
 * Login screen view that collects a phone number, an optional referral code and an optional
 * captcha, checks them, and passes an AuthDto to a registered listener. onFinishInflate styles the
 * container, wires the toolbar, creates the captcha view when captcha is on, then calls
 * setupFields. setupFields builds a TitleListView whose change listener writes into authDto,
 * captchaInput and referralInput. submitLogin reads that state, shows a dialog on the first failed
 * check, and otherwise invokes the listener. enableCaptcha turns the flag on and reruns the whole
 * inflate setup.
 */
package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.IconImageView
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.UnderlineTextView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.toolbar.FSToolbar
import input.InputViewType
import e3.ViewStyling
import formatting.ItemInputFormatter
import inputfields.InputFieldKey
import k6.PhoneUtils
import validation.ReferralCodeRules
import utils.DialogHelper
import m2.MoneyFormatter
import utils.ResourceUtils
import m2.ThemeColors
import m2.ViewUtils
import q1.AppConfig
import q1.AppPreferences
import dialog.DialogBuilderUtils
import fieldconfig.FieldConfig
import views.CaptchaView
import views.EditableInputView
import views.ProgressView2

class LoginViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ProgressView2 {

    /**
     * Set only in onFinishInflate while captchaEnabled is true; while it is null, the insertion in
     * setupFields and the reset in resetCaptcha are skipped.
     */
    private var captchaView: CaptchaView? = null

    private val loginToolbar by ViewUtils.bindView<FSToolbar>(this, R.id.loginToolbar)
    private val loginButton by ViewUtils.bindView<PrimaryButtonView>(this, R.id.loginButton)
    private val loginPrivacy by ViewUtils.bindView<UnderlineTextView>(this, R.id.loginPrivacy)
    private val loginBonus by ViewUtils.bindView<BaseTextView>(this, R.id.loginBonus)
    private val loginFields by ViewUtils.bindView<FrameLayout>(this, R.id.loginFields)
    private val loginProgressView by ViewUtils.bindView<View>(this, R.id.loginProgressView)
    private val loginContainer by ViewUtils.bindView<LinearLayout>(this, R.id.loginContainer)
    private val loginCaptchaRefresh by ViewUtils.bindView<IconImageView>(this, R.id.loginCaptchaRefresh)
    /**
     * One instance for the view's lifetime, so values written by earlier input or earlier submits
     * stay until overwritten.
     */
    private val authDto by lazy { AuthDto() }
    private var captchaInput = ""
    /**
     * Filled from the built TitleListView at the end of setupFields, so updateInputValue can reach
     * a field by its model name.
     */
    private val inputViews = mutableMapOf<InputFieldKey, EditableInputView>()

    private var listener: ((AuthDto) -> Unit)? = null
    private val inputFormatter by lazy { ItemInputFormatter() }
    /**
     * Read from preferences once, when the view is constructed; after that only enableCaptcha
     * changes it.
     */
    private var captchaEnabled: Boolean = AppPreferences.isCaptchaRequired()
    private var referralInput: String? = null

    /**
     * Uses the first entry whose key has the given model name; if that field was not built, for
     * example captcha while disabled, nothing happens.
     */
    private fun updateInputValue(model: TextDataModelName, value: String) {
        inputViews.entries
                .firstOrNull { it.key.modelName == model }
                ?.value?.also {
                    it.setValue(value)
                }
    }

    private fun setupFields() {
        // Both are cleared first because enableCaptcha reruns this method, and old views or map
        // entries would otherwise remain next to the new ones.
        inputViews.clear()
        loginFields.removeAllViews()

        val fieldsView = TitleListView(context)
        val items = mutableListOf(
                FieldConfig(
                        modelName = TextDataModelName.CLIENT_PHONE,
                        hint = ResourceUtils.getString(TextDataModelName.CLIENT_PHONE.hintResId)
                )
        )
        // Field order is phone, then referral code if enabled, then captcha if enabled.
        if (AppPreferences.isReferralCodeEnabled()) {
            items.add(
                    run {
                        val model = TextDataModelName.CLIENT_REFERRAL_CODE
                        FieldConfig(
                                modelName = model,
                                hint = ResourceUtils.getString(model.hintResId),
                                false,
                                viewType = InputViewType.EDIT,
                                customUi = false
                        )
                    }
            )
        }
        if (captchaEnabled) {
            items.add(
                    run {
                        val model = TextDataModelName.CLIENT_CAPTCHA
                        FieldConfig(
                                modelName = model,
                                hint = ResourceUtils.getString(model.hintResId),
                                false,
                                viewType = InputViewType.EDIT,
                                customUi = true
                        )
                    }
            )
        }
        fieldsView.setTitleAndItems(
                title = null,
                models = items,
                parentView = loginFields
        )
        fieldsView.setItemsHidden(false)
        // Routes each edited value by model. A phone whose normalized form is null or empty is
        // ignored, so authDto.phone keeps its previous value.
        fieldsView.listener = { model, value ->
            when (model) {
                TextDataModelName.CLIENT_PHONE ->
                    PhoneUtils.normalizePhone(value)?.takeIf { it.isNotEmpty() }?.run { authDto.phone = this }
                TextDataModelName.CLIENT_CAPTCHA -> captchaInput = value
                TextDataModelName.CLIENT_REFERRAL_CODE -> referralInput = value
                else -> {
                    // do nothing
                }
            }
        }
        // The captcha view is placed into the list only when onFinishInflate created one.
        captchaView?.let { fieldsView.insertViewFromEnd(it, 1) }
        loginFields.addView(fieldsView)
        inputViews.putAll(fieldsView.getInputViews())

        val data = AppPreferences.getBonusSettings()
        // Missing bonus settings at any level give 0.0. A bonus of 0.0 hides the label; for
        // example, 150.0 with bonus visibility on shows it.
        val registrationBonus = data?.ruleSettings?.accrual?.registrationBalance ?: 0.0
        val isBonusVisible = AppPreferences.isBonusVisible()
        ViewUtils.setVisible(loginBonus, registrationBonus > 0.0 && isBonusVisible)
        val formatted = MoneyFormatter.formatAmount(registrationBonus)
        // The text is set even when the label is hidden.
        loginBonus.text = String.format(ResourceUtils.getString(R.string.auth_register_bonuses), formatted)
    }

    override fun setAuthListener(listener: (AuthDto) -> Unit) {
        this.listener = listener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Restyles the container after a configuration change, the same step run at inflate.
        applyContainerStyle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The refresh icon's animation is cleared only when captcha is on.
        if (captchaEnabled) {
            loginCaptchaRefresh.clearAnimation()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        applyContainerStyle()
        loginToolbar.setTitle(R.string.auth_login)
        loginToolbar.navigationClickListener = { ResourceUtils.router().goBack() }
        if (captchaEnabled) {
            captchaView = CaptchaView(context).also {
                it.initialize()
                it.reset()
                // Refreshing the captcha empties the captcha field's text through
                // updateInputValue.
                it.setRefreshClickListener {
                    updateInputValue(TextDataModelName.CLIENT_CAPTCHA, "")
                }
            }
        }
        setupFields()
        // setOnClickListener replaces any earlier listener, so rerunning this setup does not stack
        // click handlers.
        loginButton.setOnClickListener { submitLogin() }
        loginPrivacy.setOnClickListener { ThemeColors.openUrl(context, AppConfig.getPrivacyUrl(), true) }
    }

    private fun submitLogin() {
        // findError checks the input views against the configured phone. Any non-null result is
        // shown in a dialog, and submission stops before the captcha and referral checks.
        val phone = AppConfig.getPhone(true)
        val error = inputFormatter.findError(inputViews, phone)
        if (error != null) {
            DialogHelper.showDialog(context, error) {
                DialogBuilderUtils.setOkButton(this) {
                    // nothing to do
                }
            }
            return
        }
        if (captchaEnabled) {
            // Captcha text shorter than three characters is rejected. For example, "ab" shows the
            // dialog, and the listener is not called.
            if (captchaInput.length < 3) {
                DialogHelper.showDialog(context, R.string.general_error_captcha) {
                    DialogBuilderUtils.setOkButton(this) {
                        // nothing to do
                    }
                }
                return
            }
            authDto.captcha = captchaInput
        }
        // Captured once so the smart cast from isNullOrEmpty below holds for the length check;
        // referralInput is a var and could otherwise be read twice.
        val code = referralInput
        if (AppPreferences.isReferralCodeEnabled() && !code.isNullOrEmpty()) {
            // If codeLength() returns 6, a 5-character code shows the dialog and stops. A code of
            // the right length is normalized before it is stored.
            if (code.length != ReferralCodeRules.codeLength()) {
                DialogHelper.showDialog(context, R.string.general_error_referral_code) {
                    DialogBuilderUtils.setPositiveButton(this, R.string.general_good) {
                        // nothing to do
                    }
                }
                return
            } else {
                authDto.referralCode = ReferralCodeRules.normalize(code)
            }
        } else {
            // Cleared when the feature is off or no code was typed, so a code from an earlier
            // submit does not stay on the reused authDto.
            authDto.referralCode = null
        }
        // If setAuthListener was never called, a valid submit does nothing further.
        listener?.invoke(authDto)
    }

    /**
     * Re-runs the full inflate setup so a captcha view and field get created; this also
     * re-registers the toolbar and button listeners and rebuilds all fields, discarding typed
     * values, the kept referral code among them.
     */
    fun enableCaptcha() {
        captchaEnabled = true
        // The rebuilt referral field starts empty, so the kept code is dropped to match it.
        referralInput = null
        onFinishInflate()
    }

    /**
     * Only empties the captcha field's text; the captcha view itself is left as it is.
     */
    override fun clearCaptchaInput() {
        updateInputValue(TextDataModelName.CLIENT_CAPTCHA, "")
    }

    override fun resetCaptcha() {
        // Resets the captcha view, then empties the field. The reset is skipped when no captcha
        // view exists.
        captchaView?.reset()
        updateInputValue(TextDataModelName.CLIENT_CAPTCHA, "")
    }

    fun isCaptchaEnabled(): Boolean = captchaEnabled

    private fun applyContainerStyle() {
        ViewStyling.applyStyle(loginContainer)
    }

    override fun showProgress() {
        ViewUtils.show(loginProgressView)
    }

    override fun hideProgress() {
        ViewUtils.hide(loginProgressView)
    }
}
