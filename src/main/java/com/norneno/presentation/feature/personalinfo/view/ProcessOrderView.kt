/*
 * Drives the customer-details form of checkout: it builds grouped input rows from the regional
 * settings, keeps track of the chosen payment method and pre-order time, and hands a finished
 * order to a listener. setOrderPrice is the entry point and rebuilds everything. It filters
 * payments by delivery mode, groups the setting fields into TitleListView blocks, restores saved
 * values and restores the last payment. The shared state is inputViews, selectedPayment,
 * selectedTime and the cached rows, which are reset on each rebuild. A send click validates the
 * inputs, saves the user, runs the order checks in sequence and calls listener.onOrderReady.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.DeliveryMethod
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.TextData
import com.norneno.data.dto.User
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.App
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.toolbar.FSToolbar
import analytics.PaymentAnalytics
import basket.Basket
import formatting.ItemInputFormatter
import checkout.LocationChecker
import checkout.OrderManager
import checkout.PersonalInfoFactory
import checkout.PreOrderStatus
import controller.AppController
import dialog.addCancelButton
import dialog.addPositiveButton
import inputfields.InputFieldKey
import inputfields.TitleListItemHolder
import googlepay.GooglePayAvailability
import orders.Order
import q1.AppConfig
import q1.AppPreferences
import q1.SessionStore
import input.ItemSelectionListener
import time.TimePicker
import utils.DialogHelper
import utils.ListUtils
import utils.ResourceUtils
import m2.ViewUtils
import views.EditableInputView
import views.ProgressView2
import java.util.Calendar
import java.util.Locale

/**
 * Экран ввода данных клиента
 */
class ProcessOrderView : RelativeLayout, ProgressView2 {
    /**
     * Контроллер
     */
    lateinit var norneNoController: AppController

    /**
     * Общая сумма заказа
     */
    private var totalPrice: Double = 0.0

    /**
     * Слушатель готовности заказа
     */
    var listener: OrderListener? = null

    /**
     * Слушатель запроса на выбор адреса
     */
    var selectUserAddressListener: (() -> Unit)? = null
    /**
     * Called when the user taps the select-location row in the address block.
     */
    var selectLocationListener: (() -> Unit)? = null

    /**
     * Слушатель запроса на выбор адреса самовывоза
     */
    var selectPickupAddressListener: (() -> Unit)? = null

    /**
     * Bound to child views of the inflated layout, so it is only usable once inflation has
     * finished.
     */
    private val progressView: ProgressView2 by ViewUtils.bindView(this, R.id.progress_view)
    private val fieldsGroup: LinearLayout by ViewUtils.bindView(this, R.id.all_fields_group)
    /**
     * Maps each field key to its editable view. Filled by createFieldViews and cleared on every
     * rebuild; validation, restore and order building all read it.
     */
    private val inputViews: MutableMap<InputFieldKey, EditableInputView> = mutableMapOf()
    private val sendOrderButton: View by ViewUtils.bindView(this, R.id.send_order)
    /**
     * The alternative send button shown instead of sendOrderButton when the selected payment is
     * Google Pay; only one of the two is left visible.
     */
    private val sendOrderButtonGP: View by ViewUtils.bindView(this, R.id.send_order_gp)

    //Вспомогательные операторы
    private val orderValidator = ItemInputFormatter()
    private val timeHelper = TimePicker()

    lateinit var orderManager: OrderManager

    /**
     * Read once from SessionStore when the view is created. After that, savePaymentType replaces
     * and re-saves it.
     */
    private var user: User = SessionStore.getUser()

    /**
     * This getter builds a new TitleListView on every read, so each access gives a fresh block
     * that only routes the select-address and select-location clicks.
     */
    private val addressesView: TitleListView
        get() = TitleListView(context).apply {
            clickListener = { modelName ->
                when (modelName) {
                    TextDataModelName.SELECT_ADDRESS          -> selectUserAddressListener?.invoke()
                    TextDataModelName.SELECT_LOCATION         -> selectLocationListener?.invoke()
                    else                                      -> Unit
                }
            }
        }

    /**
     * The change row, the prepayment block and the time view are cached lookups. createFieldViews
     * nulls the cached rows when the prepayment block is rebuilt, so they are found again in the
     * new views.
     */
    private var changeView: TitleListItemHolder? = null
    /**
     * Whether the settings mark the change field as required; it only takes effect while a cash
     * payment is selected.
     */
    private var changeRequired = false

    private var additionalView: TitleListView? = null
    private var addressView: TitleListView? = null
    private var prepaymentView: TitleListView? = null

    /**
     * Выбранное время
     */
    private var selectedTime: Calendar? = null

    /**
     * Вью для выбранного времени
     */
    private var timeInputView: TextInputView? = null

    /**
     * Количество бонусов к оплате
     */
    private val bonusesToPay: Double get() = basket.bonusesAmount()

    lateinit var basket: Basket

    /**
     * Holds the running circular reveal so it can be cancelled when a new switch starts or when
     * the view detaches.
     */
    private var sendAnimator: Animator? = null

    /**
     * Disables both send buttons while loading, so an order cannot be sent twice during a request.
     */
    override fun showLoading() {
        progressView.showLoading()
        setSendButtonsEnabled(false)
    }

    override fun hideLoading() {
        progressView.hideLoading()
        setSendButtonsEnabled(true)
    }

    /**
     * Only the Google Pay button is dimmed; at 0.4 alpha it looks disabled, while the plain button
     * relies on its enabled state alone.
     */
    private fun setSendButtonsEnabled(enabled: Boolean) {
        sendOrderButton.isEnabled = enabled
        sendOrderButtonGP.isEnabled = enabled
        sendOrderButtonGP.alpha = if (enabled) 1f else 0.4f
    }

    //region initialize

    constructor(context: Context) : super(context)
    /**
     * Standard View constructors so the class can be inflated from XML with or without a style
     * attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Persists the current input and payment choice when the screen goes away, and stops any
     * reveal animation so its end callback does not run on a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        savePaymentType()
        sendAnimator?.cancel()
    }

    /**
     * Dependency injection runs here, before the send buttons are wired. The toolbar's navigation
     * click closes the dialog that hosts the form.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        App.instance.getAppComponent().inject(this)
        setupSendButtons()
        findViewById<FSToolbar>(R.id.personal_toolbar).navigationClickListener = {
            ResourceUtils.getDialogManager().dismiss()
        }
    }

    //endregion

    /**
     * Устанавливает данные, зависимые от суммы заказа
     *
     * @param orderPrice сумма заказа
     */
    fun setOrderPrice(orderPrice: Double) {
        // Stored before the fields are built because buildPersonalInfoItems reads totalPrice to
        // decide whether any payment rows are needed.
        totalPrice = orderPrice
        val regionSettings = AppPreferences.getRegionalSettings()
        val regionPayments = regionSettings?.payments
        // Keeps a payment if it has no delivery method, or if it matches the current mode or ALL.
        // For example, in pickup mode a COURIER payment is dropped, while PICKUP, ALL and unset
        // ones remain.
        val payments = if (regionSettings != null && regionPayments != null) {
            regionPayments
                .filter { payment ->
                    payment.deliveryMethod == null ||
                        (isPickupMode() && (payment.deliveryMethod == DeliveryMethod.PICKUP
                                            || payment.deliveryMethod == DeliveryMethod.ALL)) ||
                        (!isPickupMode() && (payment.deliveryMethod == DeliveryMethod.COURIER
                                             || payment.deliveryMethod == DeliveryMethod.ALL))
                }
                .toMutableList()
        } else {
            null
        }

        // With no usable payment the form is not built at all; an error dialog is shown instead,
        // and its cancel button closes the dialog manager.
        if (payments == null || payments.isEmpty()) {
            DialogHelper.showDialog(context, R.string.error_empty_payments) {
                addCancelButton(action = { ResourceUtils.getDialogManager().dismiss() })
            }
            return
        }
        // Google Pay entries are removed when Google Pay is not available on the device, so they
        // never reach the payment list.
        if (payments.any { payment -> payment.isGooglePay } && !GooglePayAvailability.isAvailable()) {
            payments.removeAll { payment -> payment.isGooglePay }
        }
        moveGooglePayFirst(payments)

        PaymentAnalytics.setPickupMode(isPickupMode())

        // Full rebuild: old rows and field views are dropped, and the previous payment is
        // forgotten so the first selection afterwards is not animated.
        fieldsGroup.removeAllViews()

        selectedPayment = null

        inputViews.clear()
        val currentRegionSettings = AppPreferences.getRegionalSettings()
        // The order of steps matters. Fields must exist before the validator restores user values
        // into them, and payment selection runs last so it sees the final inputViews.
        fillFields(currentRegionSettings?.fields, isPickupMode(), payments)
        orderValidator.restoreFields(inputViews, user)
        orderValidator.initFields(inputViews)
        restorePaymentSelection(payments)

    }

    /**
     * Конвертирует поля из региональных настроек в списки полей для заполнения информации
     * @param fields данные о типах полей
     */
    private fun fillFields(
        fields: List<TextData>?,
        isPickupMode: Boolean,
        payments: List<Payment>,
    ) {

        // Without field settings nothing is added, so the form stays empty apart from what was
        // cleared above.
        if (fields == null) {
            return
        }

        // The change field is set aside rather than grouped; its required flag is reused later for
        // the prepayment block.
        val changeTextData = fields.firstOrNull { it.name.contains(TextDataModelName.CHANGE.toString(), true) }
        val viewSets = mutableMapOf<PersonalFields?, MutableList<PersonalInfoModel>>()

        // Each remaining setting becomes a model and is grouped by its field group. Settings the
        // factory cannot map are skipped.
        fields.asSequence()
            .filter { !it.name.contains(TextDataModelName.CHANGE.toString(), true) }
            .mapNotNull { PersonalInfoFactory.toModel(it) }
            .forEach { model ->
                viewSets.getOrPut(model.group) { mutableListOf() }.add(model)
            }

        // The copy keeps insertion order, so blocks appear in the order their groups first occur
        // in the settings.
        val viewSetsMutable = viewSets.mapValues { entry -> entry.value.toMutableList() }.toMutableMap()
        // For courier delivery, the typed address fields are replaced by a single select-address
        // row. For pickup, the address and recipient blocks are removed entirely.
        if (isPickupMode.not()) {
            viewSetsMutable[PersonalFields.ADDRESS]?.clear()
            insertSelectAddressItem(viewSetsMutable[PersonalFields.ADDRESS])
        } else {
            viewSetsMutable.remove(PersonalFields.ADDRESS)
            viewSetsMutable.remove(PersonalFields.RECIPIENT)
        }

        // The prepayment block is only added when it has at least one row. If the settings already
        // had that group, its position is kept and its contents are replaced.
        val prepaymentItems = buildPersonalInfoItems(isPickupMode, payments, changeTextData)
        if (ListUtils.isNotNullOrEmpty(prepaymentItems)) {
            viewSetsMutable[PersonalFields.PREPAYMENT] = prepaymentItems
        }
        createFieldViews(viewSetsMutable, isPickupMode, payments)
    }


    /**
     * A null list means the settings had no address group, in which case no select-address row is
     * added.
     */
    private fun insertSelectAddressItem(addressesList: MutableList<PersonalInfoModel>?) {
        addressesList ?: return

        val newList = mutableListOf<PersonalInfoModel>()
        PersonalInfoFactory.toModel(
            TextData(
                name = TextDataModelName.SELECT_ADDRESS.toString(),
                required = false,
                group = PersonalFields.ADDRESS,
                type = null
            )
        )?.let { newList.add(it) }
        // Inserted at index 0 so the select-address row comes first in the address block.
        addressesList.addAll(0, newList)
    }

    /**
     * Создает поля предзаказа, способа оплаты и сдачи
     */
    private fun buildPersonalInfoItems(
        isPickupMode: Boolean,
        payments: List<Payment>,
        changeTextData: TextData?,
    ): MutableList<PersonalInfoModel> {
        // Builds up to three rows in this order: pre-order time, payment type and change.
        val items = mutableListOf<PersonalInfoModel>()
        val regionSettings = AppPreferences.getRegionalSettings()
        // The time row is shown when pre-order is enabled in the region settings or when in pickup
        // mode. Its label depends on the mode, and it is required only when pre-order is currently
        // allowed.
        if (regionSettings?.preOrderSettings.isEnable() || AppConfig.isPickupDelivery()) {
            val name = when (isPickupMode) {
                true  -> TextDataModelName.PRE_ORDER_PREPARE_FOR.toString()
                false -> TextDataModelName.PRE_ORDER_DELIVER_TO.toString()
            }
            PersonalInfoFactory.toModel(
                TextData(
                    name = name,
                    required = PreOrderStatus.isPreOrderAllowed(),
                    group = PersonalFields.PREPAYMENT,
                    type = null
                )
            )?.let { items.add(it) }
        }
        // A zero total needs no payment: the empty payment is chosen and no payment or change rows
        // are made.
        if (totalPrice > 0.0) {
            // A type row is shown only when there is a choice. With exactly one payment, it is
            // selected directly and without animation.
            if (payments.size > 1) {
                PersonalInfoFactory.toModel(
                    TextData(
                        name = TextDataModelName.PAYMENT_TYPE.toString(),
                        required = true,
                        group = PersonalFields.PREPAYMENT,
                        type = null
                    )
                )?.let { items.add(it) }
            } else {
                selectPayment(payments[0], false)
            }
            // A change row appears only if at least one listed payment is cash and the settings
            // contained a change field.
            val cashPayments = payments.filter { payment -> payment.isCash }
            if (ListUtils.isNotNullOrEmpty(cashPayments) && changeTextData != null) {
                PersonalInfoFactory.toModel(
                    TextData(
                        name = TextDataModelName.CHANGE.toString(),
                        required = changeTextData.required,
                        group = PersonalFields.PREPAYMENT,
                        type = null
                    )
                )?.let { items.add(it) }
                changeRequired = changeTextData.required
            }
        } else {
            selectedPayment = Payment.emptyPayment()
        }
        return items
    }

    /**
     * Создает вью для способа оплаты
     */
    private fun createPaymentView(payments: List<Payment>) = TitleListView(context)
        .apply {
            // The spinner lists payment names in list order, so a spinner position maps straight
            // to the same index in payments.
            spinnerItemsCreator = { _ -> payments.map { it.name } }

            clickListener = { modelName ->
                when (modelName) {
                    // Both pre-order rows open the same time picker, starting from the time chosen
                    // earlier, if any.
                    TextDataModelName.PRE_ORDER_PREPARE_FOR -> timeHelper.showTimePicker(context, selectedTime)
                    TextDataModelName.PRE_ORDER_DELIVER_TO  -> timeHelper.showTimePicker(context, selectedTime)
                    else                                    -> Unit
                }
            }

            // Picking spinner entry n selects payments[n], which updates the change row and the
            // send buttons.
            spinnerListenerCreator = { _ ->
                object : ItemSelectionListener {
                    override fun onItemSelected(item: String, position: Int) {
                        selectPayment(payments[position])
                    }
                }
            }

            // The timeHelper callbacks are set each time a prepayment block is created. Date
            // selection writes the formatted time into the time row and stores the calendar.
            timeHelper.setOnErrorListener { error ->
                DialogHelper.showDialog(context, error) {
                    addCancelButton(action = {})
                }
            }
            // The pre-order time row is looked up lazily on first use, then cached until the fields
            // are rebuilt.
            timeHelper.setOnDateSelectedListener { calendar ->
                if (timeInputView == null) {
                    // Here views refers to the block being configured, which is the new prepayment
                    // view.
                    timeInputView = views.entries
                        .firstOrNull { entry ->
                            entry.key.modelName == TextDataModelName.PRE_ORDER_PREPARE_FOR
                            || entry.key.modelName == TextDataModelName.PRE_ORDER_DELIVER_TO
                        }
                        ?.value
                        ?.inputView
                }
                timeInputView?.setValue(timeHelper.formatTime(calendar))
                selectedTime = calendar
            }
            timeHelper.setOnClearClickListener(this@ProcessOrderView::clearSelectedTime)
        }

    /**
     * Проверяет выбранное время предзаказа, при ошибке сбрасывает его
     */
    private fun validateSelectedTime(): Boolean {
        // When pre-order is not allowed, the time is not checked and the order goes ahead.
        if (PreOrderStatus.isPreOrderAllowed().not()) return true

        // An invalid time is cleared, which also blocks this send attempt; the user then has to
        // pick a new time.
        return (timeHelper.isTimeValid(selectedTime, context)).also { isTimeValid ->
            if (!isTimeValid) {
                clearSelectedTime()
            }
        }
    }

    /**
     * очистка выбранного времени
     */
    private fun clearSelectedTime() {
        // The cached time view is reset when the fields are rebuilt, so it is looked up again then.
        if (timeInputView == null) {
            // The time row is looked up in the current prepayment block, the same way the date
            // listener does it.
            timeInputView = prepaymentView?.views?.entries?.firstOrNull { entry ->
                entry.key.modelName == TextDataModelName.PRE_ORDER_PREPARE_FOR ||
                    entry.key.modelName == TextDataModelName.PRE_ORDER_DELIVER_TO
            }?.value?.inputView
        }
        selectedTime = null
        // Resets the row to show its title again instead of the old time.
        timeInputView?.showTitle(show = true)
    }

    /**
     * Создает строки заказчика, добавляет их на экран
     */
    private fun createFieldViews(
        items: Map<PersonalFields?, List<PersonalInfoModel>>,
        isPickupMode: Boolean,
        payments: List<Payment>,
    ) {
        // Every group gets one block, which is titled, filled and added to fieldsGroup in map
        // order.
        items.forEach { entry ->
            val group = entry.key
            val itemList: List<PersonalInfoModel> = entry.value

            // The address and prepayment groups get views with their own click handling; other
            // groups use a plain TitleListView.
            val view = when (group) {
                PersonalFields.ADDRESS   -> addressesView
                PersonalFields.PREPAYMENT -> createPaymentView(payments)
                else                     -> TitleListView(context)
            }

            // The sender's text depends on whether the sender is also the recipient. That is the
            // case when there is no recipient group or in pickup mode. A null group gets an empty
            // title.
            val description = when (group) {
                null                  -> ""
                PersonalFields.SENDER -> {
                    val recipient = items.entries.firstOrNull { it.key === PersonalFields.RECIPIENT }?.value
                    val senderIsRecipient = recipient == null || isPickupMode
                    ResourceUtils.resolveText(group.getDescription(senderIsRecipient))
                }
                else                  -> ResourceUtils.resolveText(group.getDescription())
            }

            // Every edit in a block is written straight into user by model name.
            view.setTitleAndItems(description, itemList, fieldsGroup)
            view.listener = { modelName, data ->
                user.setData(modelName, data)
            }

            // References to the additional, address and prepayment blocks are kept so other
            // methods can reach their rows later.
            if (group === PersonalFields.ADDITIONAL) {
                additionalView = view
            }

            if (group === PersonalFields.ADDRESS) {
                addressView = view
            }

            // A new prepayment block makes the cached change and time rows stale, so they are
            // dropped here.
            if (group === PersonalFields.PREPAYMENT) {
                prepaymentView = view
                // The rows cached from the old block are looked up again in the new one.
                changeView = null
                timeInputView = null
            }

            // Field views from every block are merged into inputViews, so the validator sees all
            // of them.
            inputViews.putAll(view.getInputViews())
            fieldsGroup.addView(view)
        }
    }

    /**
     * Добавляет в блок адреса пункт выбора местоположения
     */
    fun showLocationSelection() {
        // If the factory cannot make the row, nothing changes. Otherwise the row replaces its item
        // in the address block and the pre-order time is cleared.
        val model = PersonalInfoFactory.toModel(
            TextData(
                name = TextDataModelName.SELECT_LOCATION.toString(),
                required = false,
                group = PersonalFields.ADDRESS,
                type = null
            )
        ) ?: return
        addressView?.updateItem(model)
        clearSelectedTime()
    }

    /**
     * Заполняет поля адреса доставки
     */
    fun fillAddress(address: Address?) {
        // A null address leaves the fields as they are.
        address ?: return
        // Each address field is set from the address by model name. Type and location rows are not
        // touched. The select row shows the address name as a hint and the uppercased address
        // text.
        addressView?.getInputViews()?.entries?.forEach { (title, view) ->
            when (title.modelName) {
                TextDataModelName.ADDRESS_TYPE, TextDataModelName.SELECT_LOCATION -> Unit
                // Uppercasing uses Locale.US, so the result does not change with the device
                // language.
                TextDataModelName.SELECT_ADDRESS -> {
                    view.setTitleHint(address.name.orEmpty())
                    view.setText(address.addressString.uppercase(Locale.US))
                }
                else                                             ->
                    address.getData(title.modelName)
                        ?.takeIf(CharSequence::isNotEmpty)
                        ?.let { view.setText(it) }
                        ?: view.clear()
            }
        }
    }

    /**
     * Событие нажатия на кнопку отправки заказа
     */
    private fun setupSendButtons() {
        // Both buttons share this listener. Validation uses the current delivery mode, and a
        // non-null message stops the send and is shown in a dialog.
        val clickListener = View.OnClickListener {
            val currOrderType = (if (isPickupMode()) DeliveryMethod.PICKUP else DeliveryMethod.COURIER).toString()
            val errorMessage = orderValidator.validate(inputViews, currOrderType)
            if (errorMessage == null) {
                // The input is saved before the order checks, so what the user typed is kept even
                // if a later check stops the send.
                savePaymentType()
                tryPlaceOrder()
            } else {
                DialogHelper.showDialog(context, errorMessage) {
                    addPositiveButton(R.string.general_good, action = {})
                }
            }
        }
        sendOrderButton.setOnClickListener(clickListener)
        sendOrderButtonGP.setOnClickListener(clickListener)
    }

    /**
     * Copies the field values into user, attaches the selected payment id (or null) and stores the
     * result in SessionStore.
     */
    private fun savePaymentType() {
        user = orderValidator.updateUser(user, inputViews)
        user.paymentTypeId = selectedPayment?.id
        SessionStore.saveUser(user)
    }

    /**
     * Проверяет, можно ли отправить заказ
     */
    private fun tryPlaceOrder() {
        // The checks run in a fixed order: order manager, pre-order time, then location
        // permission. The first failure stops the send without building an order.
        if (!orderManager.canPlaceOrder(context)) {
            return
        }

        if (!validateSelectedTime()) {
            return
        }

        if (!checkLocationPermission()) {
            return
        }
        placeOrder()
    }

    /**
     * Оформление заказа
     */
    private fun placeOrder() {
        // With no selected payment, no order is built. When the total is zero, the empty payment
        // set in buildPersonalInfoItems lets the order proceed.
        val payment = selectedPayment ?: return
        // The order is built from the current field views, the chosen payment, the selected time
        // and the bonuses from the basket.
        val order = buildOrder(inputViews, payment, bonusesToPay)
        listener?.onOrderReady(order, payment)
    }

    /**
     * Проверка разрешений на получение местоположения
     * @return значение: разрешено или не разрешено
     */
    private fun checkLocationPermission() = LocationChecker.checkPermission(context, true)

    /**
     * Заказ
     * @param currentPaymentMethod Выбранный способ оплаты
     * @return Заказ
     */
    private fun buildOrder(
        currValues: Map<InputFieldKey, EditableInputView>,
        currentPaymentMethod: Payment,
        bonusesToPay: Double,
    ): Order {
        return orderManager.createOrder(currValues, currentPaymentMethod, selectedTime, bonusesToPay)
    }

    /**
     * Null until the first selection after a rebuild. That null is what keeps the first button
     * switch from being animated.
     */
    private var selectedPayment: Payment? = null

    private fun isPickupMode(): Boolean = AppConfig.isPickupDelivery()

    /**
     * Выбор способа оплаты
     * @param payment выбранный способ оплаты
     */
    private fun selectPayment(payment: Payment, animationButtonChange: Boolean = true) {
        // Marks the change field required only for a cash payment whose change setting was
        // required; for other payments it becomes optional.
        PaymentAnalytics.logPaymentSelected(payment.name)
        inputViews.entries
            .forEach { entry ->
                val title = entry.key
                if (title.modelName == TextDataModelName.CHANGE && title is PersonalInfoModel) {
                    title.required = payment.isCash && changeRequired
                }
            }

        // The change row holder is found once and cached until the fields are rebuilt.
        if (changeView == null) {
            // Cached on first use; it is reset when the prepayment block is rebuilt.
            changeView = prepaymentView?.views?.entries?.firstOrNull { entry ->
                entry.key.modelName == TextDataModelName.CHANGE
            }?.value
        }
        changeView?.setCashMode(payment.isCash)
        // The switch is only animated when the caller asks for it and a payment was already
        // selected, so a restore or a single forced payment swaps the buttons instantly.
        switchSendButton(payment.isGooglePay, animationButtonChange && selectedPayment != null)
        selectedPayment = payment
    }

    private fun switchSendButton(showGpButton: Boolean, animation: Boolean) {
        // Does nothing if the right button is already visible, so picking another payment of the
        // same kind does not animate.
        val buttonToShow = if (showGpButton) sendOrderButtonGP else sendOrderButton
        val buttonToHide = if (showGpButton) sendOrderButton else sendOrderButtonGP
        if (buttonToShow.visibility == View.VISIBLE) return
        if (animation) {
            // The reveal grows from the button's center with a radius of 0 up to its width. For
            // example, a 300 px wide button is revealed from x=150 over 700 ms.
            val width = buttonToShow.width.toFloat()
            sendAnimator?.cancel()
            sendAnimator = ViewAnimationUtils.createCircularReveal(buttonToShow, buttonToShow.width / 2, buttonToShow.height / 2, 0f, width)
            sendAnimator?.duration = 700
            sendAnimator?.interpolator = AccelerateInterpolator()
            sendAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // The other button is hidden only when the reveal ends. A cancelled reveal leaves
                // both buttons visible until the next switch.
                override fun onAnimationEnd(animation: Animator) {
                    ViewUtils.hide(buttonToHide)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            ViewUtils.show(buttonToShow)
            // Brought to the front so the reveal is drawn over the button being replaced.
            buttonToShow.bringToFront()
            sendAnimator?.start()
        } else {
            ViewUtils.show(buttonToShow)
            ViewUtils.hide(buttonToHide)
        }
    }

    /**
     * Moves the first Google Pay entry to index 0 and removes any others. For example, [Cash,
     * Card, GPay] becomes [GPay, Cash, Card].
     */
    private fun moveGooglePayFirst(paymentMethods: MutableList<Payment>) {
        if (!paymentMethods.any { paymentMethod -> paymentMethod.isGooglePay }) return
        val gPay = paymentMethods.firstOrNull { paymentMethod -> paymentMethod.isGooglePay } ?: return
        paymentMethods.removeAll { paymentMethod -> paymentMethod.isGooglePay }
        paymentMethods.add(0, gPay)
    }

    private fun restorePaymentSelection(payments: List<Payment>) {
        val id = user.paymentTypeId ?: ""
        // Looks for the saved payment id in the list. If it is missing, index 0 is used, which is
        // Google Pay when that is available.
        val index = payments.indexOfFirst { payment -> payment.id == id }.takeIf { it >= 0 } ?: 0
        val payment = payments.getOrNull(index) ?: return
        // Sets the payment-type spinner to the same index, if the row exists, and then selects
        // that payment without animation.
        inputViews.entries.firstOrNull { entry -> entry.key.modelName == TextDataModelName.PAYMENT_TYPE }?.value?.setSelectedIndex(index, false)
        selectPayment(payment, false)
    }

    /**
     * Слушатель событий формы
     */
    interface OrderListener {

        /**
         * Заказ готов
         * @param order собранный заказ
         * @param payment способ оплаты
         */
        fun onOrderReady(order: Order, payment: Payment)
    }
}
