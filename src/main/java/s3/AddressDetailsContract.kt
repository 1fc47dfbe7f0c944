package s3

import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address

/** The address form as its presenter drives it. */
interface AddressDetailsContract {
    /** [addressSuccess] gets the address to send once the form checks out, [addressFailure] the message why not. */
    fun setCallbacks(addressSuccess: (Address) -> Unit, addressFailure: (String) -> Unit)

    fun setAddress(address: Address)

    fun setItems(items: List<TextData>)

    fun showLoading()

    fun hideLoading()
}
