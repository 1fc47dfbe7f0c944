/*
 * Shows the basket footer: item sum, delivery cost, discount, an optional bonus payment switch,
 * the bonuses the order will return, branch notices and a promo code field, and keeps these
 * figures in step with a Basket. The host must call bind before refresh or any switch use, since
 * basket is a lateinit field and reading it earlier throws. onFinishInflate wires the promo field
 * and the bonus switch once. refresh then recomputes every section from the basket, the current
 * branch and app preferences, mostly through BasketCalculator, animating the numbers shown.
 */
package com.norneno.presentation.feature.basket.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.AttrRes

import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.NotificationVerticalDividerView
import com.norneno.presentation.base.view.base.BaseSwitchCompat
import com.norneno.presentation.base.view.costView.CostTextView

import f2.BasketCalculator
import f2.DiscountCalculator
import f2.LeadTimeIcons
import f2.SpecialOfferManager

import utils.DialogHelper
import m2.MoneyFormatter
import utils.ResourceUtils
import m2.ViewUtils

import n2.NumberAnimator

import q1.AppConfig
import q1.AppPreferences
import q1.SessionStore

import dialog.DialogBuilderUtils

import basket.Basket

import u2.Routes

import cost.CostDisplay

import branch.BranchRepository

import k6.ShapeDrawableFactory

import z3.PromoCodeActions

/**
 * Lays out the footer rows vertically; the child views come from the inflated layout and are
 * looked up lazily on first access.
 */
class BasketFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Told whether the promo field holds text, so the host can react to a filled or cleared code.
     */
    interface PromoStateListener {
        fun onPromoStateChanged(isNotEmpty: Boolean)
    }

    private lateinit var basket: Basket
    private var listener: PromoCodeActions.Listener? = null
    private var specialOfferManager: SpecialOfferManager? = null
    private var promoStateListener: PromoStateListener? = null

    private val discountGroup: View by ViewUtils.findLazyView(this, R.id.footer_basket_discount_group)
    private val deliveryGroup: View by ViewUtils.findLazyView(this, R.id.footer_basket_delivery_group)
    private val deliveryTextView: CostTextView by ViewUtils.findLazyView(this, R.id.footer_basket_dost)
    private val sumTextView: CostTextView by ViewUtils.findLazyView(this, R.id.footer_basket_sum)
    private val bonusView: View by ViewUtils.findLazyView(this, R.id.footer_basket_bonus)
    private val bonusTextView: CostTextView by ViewUtils.findLazyView(this, R.id.footer_basket_bonus_text)
    private val bonusSwitch: BaseSwitchCompat by ViewUtils.findLazyView(this, R.id.footer_basket_bonus_switch)
    private val totalTextView: CostTextView by ViewUtils.findLazyView(this, R.id.footer_basket_total)
    private val discountTextView: CostTextView by ViewUtils.findLazyView(this, R.id.footer_basket_discount)
    private val newBonusCountView: CostTextView by ViewUtils.findLazyView(this, R.id.footer_basket_new_bonus_count)
    private val newBonusRegistration: TextView by ViewUtils.findLazyView(this, R.id.footer_basket_registration)
    private val newBonusRegistrationView: View by ViewUtils.findLazyView(this, R.id.footer_basket_registration_view)
    private val promoContainer: View by ViewUtils.findLazyView(this, R.id.footer_basket_promo_container)
    private val promoCodeView: EditText by ViewUtils.findLazyView(this, R.id.basket_promo_code_edit)
    private val promoCodeApply: PromoApplyView by ViewUtils.findLazyView(this, R.id.basket_promo_code_apply)
    private val cancelPromo: FrameLayout by ViewUtils.findLazyView(this, R.id.cancel_promo)
    private val leadTimeView: NotificationVerticalDividerView by ViewUtils.findLazyView(this, R.id.basket_lead_time)

    private val noticeView: NotificationVerticalDividerView by ViewUtils.findLazyView(this, R.id.basket_notice)

    /**
     * In the layout editor preferences can't be read, so bonuses count as enabled there and the
     * bonus row can be previewed.
     */
    private val bonusesEnabled: Boolean =
        if (isInEditMode) true else AppPreferences.isBonusesEnabled()

    private val bonusesRegistrationAllowed: Boolean =
        AppPreferences.isBonusesRegistrationAllowed()

    /**
     * Recomputed on every read, so it follows the basket's current state rather than a cached
     * amount.
     */
    private val bonusToPay: Double
        get() = BasketCalculator.bonusToPay(basket)

    /**
     * The bonus spent counts only while the switch is on; with it off, 0.0 is passed and the
     * return is computed for an order paid without bonuses.
     */
    private val bonusesReturnFromOrder: Double
        get() = BasketCalculator.bonusesReturn(
            basket,
            if (bonusSwitch.isChecked) bonusToPay else 0.0
        )

    fun bind(
        basket: Basket,
        listener: PromoCodeActions.Listener,
        specialOfferManager: SpecialOfferManager,
        promoStateListener: PromoStateListener
    ) {
        this.listener = listener
        this.basket = basket
        this.specialOfferManager = specialOfferManager
        this.promoStateListener = promoStateListener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        promoContainer.background = ShapeDrawableFactory.createBackground(context)

        // Sets the apply button and cancel icon for text the field may already hold, since the
        // watcher below reacts only to later edits.
        val hasText = promoCodeView.text.isNotEmpty()

        promoCodeApply.isEnabled = hasText
        // A disabled apply button is dimmed to 40% opacity.
        promoCodeApply.alpha = if (hasText) 1.0F else 0.4F

        cancelPromo.visibility = if (hasText) View.VISIBLE else View.GONE
        promoStateListener?.onPromoStateChanged(hasText)

        ViewUtils.addTextChangedListener(promoCodeView) { text ->
            promoCodeApply.isEnabled = text.isNotEmpty()
            promoCodeApply.alpha = if (text.isNotEmpty()) 1.0F else 0.4F
            cancelPromo.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
            promoStateListener?.onPromoStateChanged(text.isNotEmpty())
        }

        // The field is cleared right after the code is handed to the listener, so the trimmed
        // value must be read before resetPromo runs.
        promoCodeApply.doneClicked = {
            ViewUtils.hideKeyboard(promoCodeView)
            listener?.applyPromo(promoCodeView.text.toString().trim(), promoCodeApply)
            resetPromo()
        }

        cancelPromo.setOnClickListener { resetPromo() }

        newBonusRegistration.text = String.format(
            ResourceUtils.getString(R.string.basket_register_for_bonuses),
            "\n"
        )

        newBonusCountView.setStringPattern("%s " + AppConfig.currencySymbol())

        bonusTextView.setStringPattern(
            String.format(
                ResourceUtils.getString(R.string.basket_pay_bonuses),
                "%s",
                AppConfig.currencySymbol()
            )
        )

        // Both the switch handler and updateBonusView call applyBonus, but this path passes true
        // as the second argument while refresh passes false.
        bonusSwitch.setOnCheckedChangeListener { _, _ ->
            val offersBeforeChange = basket.specialOffers()

            basket.applyBonus(
                if (bonusSwitch.isChecked) bonusToPay else 0.0,
                true
            )

            var offersAreChanged = false

            // Compare the special offers again after a short delay and warn if they differ
            handler.postDelayed({
                val newOffers = basket.specialOffers()

                // A different count counts as a change, which catches offers that were only
                // removed: before [A, B], after [A].
                if (offersBeforeChange.size != newOffers.size) {
                    offersAreChanged = true
                }

                // Finds any new offer whose id wasn't there before: before [A, B], after [A, C]
                // flags C even though the sizes match.
                for (newOffer in newOffers) {
                    if (offersBeforeChange.any { it.id == newOffer.id }) {
                        continue
                    }

                    offersAreChanged = true
                    break
                }

                if (offersAreChanged) {
                    DialogHelper.showMessage(
                        context,
                        ResourceUtils.getString(R.string.offers_are_changed_check_basket)
                    ) {
                        // The dialog only informs; its positive button does nothing but close it.
                        DialogBuilderUtils.positiveButton(this) { }
                    }
                }
            }, 100L)
        }

        promoCodeView.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) ViewUtils.hideKeyboard(v)
        }
    }

    /**
     * updateTotal and updateDelivery run before updateBonusView applies the bonus, but each gets
     * the bonus amount as an explicit argument rather than reading it from the basket.
     */
    fun refresh() {
        updateSum()
        updateTotal()
        updateDelivery()
        updateDiscount()
        updateBonusView()
        updateNewBonusRegistration()

        updateLeadTime()
        updateNotice()
        updatePromoContainer()
    }

    private fun updateSum() {
        NumberAnimator.animateNumber(sumTextView, BasketCalculator.sum(basket))
    }

    private fun updateTotal() {
        val total = BasketCalculator.total(
            basket,
            if (bonusSwitch.isChecked) bonusToPay else 0.0
        )

        NumberAnimator.animateNumber(totalTextView, total)
    }

    private fun updateDelivery() {
        val isDeliveryFree = isDeliveryFree()
        // The delivery row is hidden entirely when the app config marks delivery as free, and no
        // cost is computed.
        ViewUtils.setVisible(deliveryGroup, !isDeliveryFree)

        if (isDeliveryFree) return

        val delivery = BasketCalculator.deliveryCost(
            basket,
            if (bonusSwitch.isChecked) bonusToPay else 0.0
        )

        // A computed delivery cost that the formatter treats as free shows the "free" label
        // instead of a price.
        if (MoneyFormatter.isFree(delivery)) {
            deliveryTextView.setText(ResourceUtils.getString(R.string.general_free))
        } else {
            CostDisplay.TextPriceFormatter.setPrice(deliveryTextView, delivery)
        }
    }

    private fun updateDiscount() {
        val discount = DiscountCalculator.discount(basket)
        // The group is shown for any nonzero discount, but the number is animated only when the
        // discount is positive.
        ViewUtils.setVisible(discountGroup, discount != 0.0)

        if (discount > 0.0) {
            NumberAnimator.animateNumber(discountTextView, discount)
        }
    }

    private fun updateBonusView() {
        if (!bonusesEnabled) {
            ViewUtils.gone(bonusView)
            return
        }

        // Read once so the visibility check, the amount applied and the animated value all use the
        // same figure.
        val bonus = bonusToPay
        ViewUtils.setVisible(bonusView, bonus > 0.0)

        // Refreshing also pushes the bonus amount into the basket: the full amount while the
        // switch is on, 0.0 otherwise.
        basket.applyBonus(
            if (bonusSwitch.isChecked) bonus else 0.0,
            false
        )

        if (bonus > 0.0) {
            NumberAnimator.animateNumber(bonusTextView, bonus)
        }
    }

    private fun updateNewBonusRegistration() {
        val payWithBonuses = bonusSwitch.isChecked
        // For example, with bonuses enabled, the switch on and registration not allowed, the row
        // is hidden. A missing bonus settings object or a null hideAccrual doesn't hide it,
        // because only an explicit true does.
        val needShow =
            bonusesEnabled &&
                (!payWithBonuses || bonusesRegistrationAllowed) &&
                bonusesReturnFromOrder > 0.0 &&
                AppPreferences.bonusesSettings()?.hideAccrual != true

        ViewUtils.setVisible(newBonusRegistrationView, needShow)

        if (!needShow) return

        // Signed-in users see the accrued amount without the registration prompt, and the row
        // stops being clickable.
        ViewUtils.setVisible(newBonusRegistration, !SessionStore.isAuthorized())

        if (!SessionStore.isAuthorized()) {
            newBonusRegistrationView.setOnClickListener {
                // The second argument to navigate is false here; its meaning lies inside the
                // router.
                ResourceUtils.router().navigate(
                    Routes.registration(),
                    false
                )
            }
        } else {
            newBonusRegistrationView.setOnClickListener(null)
        }

        NumberAnimator.animateNumber(newBonusCountView, bonusesReturnFromOrder)
    }

    private fun updateLeadTime() {
        val currentBranch = BranchRepository.currentBranch()

        // A missing branch or any null link in the settings chain counts as false, so the row is
        // hidden.
        val needShow =
            currentBranch
                ?.regionalSettings
                ?.info
                ?.cart
                ?.leadTime ?: false

        ViewUtils.setVisible(leadTimeView, needShow)

        if (needShow) {
            val isPreorder = AppPreferences.regionalSettings()?.preOrderSettings?.isAlways ?: false

            // The pre-order icon is chosen when the regional pre-order setting says orders are
            // always pre-orders.
            val imageResId =
                if (isPreorder) LeadTimeIcons.preOrderIcon()
                else LeadTimeIcons.regularIcon()

            leadTimeView.setIconRes(imageResId)
            leadTimeView.setText(
                ResourceUtils.getString(R.string.basket_lead_time_title)
            )
        }
    }

    private fun updateNotice() {
        val currentBranch = BranchRepository.currentBranch()
        val notice = currentBranch?.regionalSettings?.info?.cart?.notice

        // Both a null and an empty notice hide the row, so orEmpty below only satisfies the type.
        val needShow = !notice.isNullOrEmpty()

        ViewUtils.setVisible(noticeView, needShow)

        if (needShow) {
            noticeView.setDrawableRes(R.drawable.ic_priority)
            noticeView.setText(notice.orEmpty())
        }
    }

    private fun updatePromoContainer() {
        // Nothing changes until bind has supplied a special offer manager, so the container keeps
        // its inflated visibility.
        if (specialOfferManager == null) return

        val currentBranch = BranchRepository.currentBranch()

        // The elvis binds tighter than &&, so the branch flag defaults to false first and is then
        // combined with the item check. A branch that allows promo codes still hides the field
        // while the basket has no items.
        val needShow =
            currentBranch
                ?.regionalSettings
                ?.info
                ?.options
                ?.promoCode ?: false &&
                basket.items().isNotEmpty()

        ViewUtils.setVisible(promoContainer, needShow)
    }

    private fun isDeliveryFree(): Boolean {
        return AppConfig.deliveryFree()
    }

    private fun resetPromo() {
        // Clearing the text also fires the watcher, which disables the apply button and hides the
        // cancel icon. The listener is then notified directly as well.
        promoCodeView.setText("")
        promoStateListener?.onPromoStateChanged(false)
    }
}
