package com.norneno.presentation.feature.address.presenter

import a2.NorneNoController
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.request.AddressRequest
import com.norneno.data.ws.response.AddressResponse
import com.norneno.domain.App
import com.norneno.presentation.feature.main.activity.MainActivity
import dialog.okButton
import m2.showDialog
import q1.AppPreferences
import s3.AddressDetailsContract
import x1.CallbackBuilder

/**
 * Feeds the address form: the region's address fields after the name and type, the [address] to
 * edit if there is one. A valid form is sent to the server; the saved address goes to [onSaved]
 * once the form has closed. A wrong form or a failed request is told in a dialog.
 */
class AddressDetailsPresenter(
    private val view: AddressDetailsContract,
    private val host: MainActivity,
    private val address: Address?,
    private val onSaved: (Address) -> Unit,
) {
    lateinit var norneNoController: NorneNoController

    fun attach() {
        App.instance.getAppComponent().inject(this)
        // Only fields in the ADDRESS group; with no regional settings the list is empty.
        view.setItems(AppPreferences.getRegionalSettings()?.fields.orEmpty().filter { it.group == PersonalFields.ADDRESS })
        // With no address to edit, setAddress is not called.
        address?.let(view::setAddress)
        view.setCallbacks(::save, ::tell)
    }

    private fun save(address: Address) {
        view.showLoading()
        norneNoController.execute(AddressRequest(address), CallbackBuilder<AddressResponse>().apply {
            onSuccess {
                view.hideLoading()
                // Going back first means onSaved runs after the form has closed.
                host.router.back()
                onSaved(it.address)
            }
            onError {
                view.hideLoading()
                // A failure with no message gives a dialog with empty text.
                tell(it.message.orEmpty())
            }
        })
    }

    private fun tell(message: String) = host.showDialog(message) { okButton {} }
}
