/*
 * Builds an address form as a RelativeLayout: setItems turns a list of TextData into input views,
 * setAddress fills those views from an existing Address, and the button validates the inputs
 * before returning either a built Address or an error message. The views must exist before
 * setAddress can fill them, so setItems has to run first. The address type is kept in
 * selectedAddressType, which the spinner listener updates, and that value is what gets written
 * into the result.
 */
package com.norneno.presentation.feature.address.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout

import androidx.annotation.AttrRes

import input.InputViewType
import input.ItemSelectionListener

import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.address.AddressType
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.titlelist.TitleListView

import formatting.ItemInputFormatter
import f2.PersonalInfoMapper

import inputfields.InputFieldKey

import utils.ResourceUtils
import m2.ViewUtils

import q1.AppConfig
import q1.AppPreferences

import s3.AddressDetailsContract

import views.EditableInputView

class AddressDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr), AddressDetailsContract {

    // MARK: Properties
    private val addressGroup by ViewUtils.bindView<ViewGroup>(this, R.id.address_details_fields)
    private val addressButton by ViewUtils.bindView<Button>(this, R.id.address_details_button)
    /**
     * The progress view replaces the button and the field group while loading, and hideLoading
     * reverses this.
     */
    private val addressProgress by ViewUtils.bindView<View>(this, R.id.address_details_progress_view)

    /**
     * This list is rebuilt on every setItems call, with the ADDRESS_NAME and ADDRESS_TYPE
     * definitions placed first.
     */
    private val textDataModels = mutableListOf<TextData>()

    /**
     * The listeners are invoked with ?., so a submit made before setCallbacks does nothing.
     */
    private var addressSuccessListener: ((Address) -> Unit)? = null
    private var addressFailureListener: ((String) -> Unit)? = null

    private var addressTitleView: TitleListView? = null

    /**
     * setupModels fills this map with the views built by TitleListView. Both setAddress and
     * buildAddress iterate it.
     */
    private val addressInputViews = mutableMapOf<InputFieldKey, EditableInputView>()

    /**
     * A null value, or one without an id, makes buildAddress produce an "add" request.
     */
    private var currentAddress: Address? = null
    /**
     * Only AddressTypeListener changes this. buildAddress stores its name, not the spinner's
     * displayed text.
     */
    private var selectedAddressType = AddressType.HOME

    private val inputFormatter = ItemInputFormatter()

    // MARK: AddressDetailsContract
    override fun setCallbacks(addressSuccess: (Address) -> Unit, addressFailure: (String) -> Unit) {
        addressSuccessListener = addressSuccess
        addressFailureListener = addressFailure
    }

    override fun setAddress(address: Address) {
        currentAddress = address
        // The button shows the save label once an existing address is loaded.
        addressButton.text = ResourceUtils.getString(R.string.general_save)

        addressInputViews.forEach { (key, value) ->
            when (key.modelName) {
                TextDataModelName.ADDRESS_NAME -> {
                    value.setText(address.getData(key.modelName))
                }
                TextDataModelName.ADDRESS_TYPE -> {
                    val addressTypeIndex =
                        try {
                            // The stored type string is matched to a constant by name. Its ordinal
                            // works as a spinner index because AddressTypeItems lists labels in
                            // values() order.
                            AddressType.valueOf(address.getData(TextDataModelName.ADDRESS_TYPE)
                                    ?: "").ordinal
                        } catch (e: Exception) {
                            // A missing or unknown type makes valueOf throw, so the first constant
                            // is selected.
                            0
                        }
                    value.setSelectedIndex(addressTypeIndex)
                }
                else -> {
                    val data = address.getData(key.modelName)
                    value.setText(data)
                    // When AppPreferences.isTextInputEnabled is set, an EDIT field that already
                    // holds data switches to TEXT. Empty fields stay editable.
                    if (value.getInputType() == InputViewType.EDIT && AppPreferences.isTextInputEnabled) {
                        if (!data.isNullOrEmpty())
                            value.setInputViewType(InputViewType.TEXT)
                    }
                }
            }
        }
    }

    override fun setItems(items: List<TextData>) {
        textDataModels.clear()
        // The default fields go in first, so server items always follow the name and type fields.
        addDefaultFields()
        textDataModels.addAll(items)
        setupModels()
    }

    override fun showLoading() {
        ViewUtils.show(addressProgress)
        ViewUtils.hide(addressButton)
        ViewUtils.hide(addressGroup)
    }

    override fun hideLoading() {
        ViewUtils.hide(addressProgress)
        ViewUtils.show(addressButton)
        ViewUtils.show(addressGroup)
    }

    // MARK: View
    override fun onFinishInflate() {
        super.onFinishInflate()
        addressButton.setOnClickListener(this::onSubmitClick)
    }

    private fun addDefaultFields() {
        // Inserting at index 0 keeps the address name ahead of the address type.
        textDataModels.addAll(
            0, listOf(
                TextData(
                    name = TextDataModelName.ADDRESS_NAME.toString(),
                    required = false,
                    group = PersonalFields.ADDRESS,
                    length = 50,
                    type = null
                ),
                TextData(
                    name = TextDataModelName.ADDRESS_TYPE.toString(),
                    required = true,
                    group = PersonalFields.ADDRESS,
                    type = null,
                )
            ),
        )
    }

    private fun buildAddress(): Address {
        val address = Address()

        addressInputViews.forEach { (key, value) ->
            address.setData(key.modelName, if (key.modelName == TextDataModelName.ADDRESS_TYPE) selectedAddressType.name else value.getTextValue())
        }

        // Coordinates are copied from the loaded address and stay null for a new one.
        address.latitude = currentAddress?.latitude
        address.longitude = currentAddress?.longitude

        // Without an existing id, the request is an add tied to the configured city. Otherwise it
        // is an update carrying that id as addressId.
        if (currentAddress?.id == null) {
            address.action = "add"
            address.cityId = AppConfig.getCityId()
        } else {
            address.action = "update"
            address.addressId = currentAddress?.id
        }

        return address
    }

    private fun setupModels() {
        val items = mutableListOf<PersonalInfoModel>()

        textDataModels.forEach { model ->
            PersonalInfoMapper.toModel(
                textData = model
            )?.run { items.add(this) }
        }

        addressTitleView = TitleListView(context)
        addressTitleView?.apply {
            // Only the ADDRESS_TYPE spinner gets a selection listener, and all other fields get
            // null.
            spinnerListenerCreator = {
                when (it) {
                    TextDataModelName.ADDRESS_TYPE -> AddressTypeListener()
                    else -> null
                }
            }
            spinnerItemsCreator = AddressTypeItems
            setTitleAndItems(
                null,
                models = items,
                parentView = addressGroup
            )
            // The input views exist only after setTitleAndItems has built them, so they are
            // collected here.
            addressInputViews.putAll(getInputViews())
            addressGroup.addView(this)
        }
    }

    private fun onSubmitClick(view: View) {
        // A null result means every field passed validation. Any other value is the message passed
        // to the failure listener.
        val error = inputFormatter.validate(addressInputViews, null)
        if (error == null) {
            addressSuccessListener?.invoke(buildAddress())
        } else {
            addressFailureListener?.invoke(error)
        }
    }

    // MARK: Inner classes
    private object AddressTypeItems : (TextDataModelName) -> List<String>? {
        override fun invoke(modelName: TextDataModelName): List<String>? {
            return when (modelName) {
                TextDataModelName.ADDRESS_TYPE -> {
                    // Labels follow values() order, so a spinner position equals the matching
                    // constant's ordinal.
                    AddressType.values().map { ResourceUtils.getString(it.getDescriptionInt()) }
                }
                else -> null
            }
        }
    }

    inner class AddressTypeListener : ItemSelectionListener {
        override fun onItemSelected(item: String, position: Int) {
            // The position indexes values() directly, which relies on the ordering used by
            // AddressTypeItems.
            val type = AddressType.values()[position]
            addressTitleView?.setIconResource(
                type.iconRes,
                TextDataModelName.ADDRESS_TYPE
            )
            selectedAddressType = type
        }
    }

}
