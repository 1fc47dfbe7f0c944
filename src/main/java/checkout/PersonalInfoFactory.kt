/*
 * Turns one field description from the region into a PersonalInfoModel, or null when its name
 * matches no TextDataModelName, ignoring case. The view type comes from the name and the data
 * type. The hint comes from a string resource named after the field.
 */
package checkout

import com.norneno.data.dto.TextData
import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.textdata.TextDataModelName
import input.InputViewType
import utils.ResourceUtils

/** Makes the order form's fields from the region's field descriptions. */
object PersonalInfoFactory {
    /** The field [data] describes; null for a name the app has no field for. */
    fun toModel(data: TextData): PersonalInfoModel? {
        val name = TextDataModelName.values().firstOrNull { it.name.equals(data.name, true) } ?: return null
        val type = when {
            // This branch comes before the set checks, so these two names are always spinners.
            name == TextDataModelName.PAYMENT_TYPE || name == TextDataModelName.ADDRESS_TYPE -> InputViewType.SPINNER
            name in CLICKED -> InputViewType.CLICK
            // A BOOLEAN field is a checkbox even when its name isn't in CHECKED.
            name in CHECKED || data.type == TextDataType.BOOLEAN -> InputViewType.CHECKBOX
            else -> InputViewType.EDIT
        }
        // STREET looks up "field_street"; without that resource the server's name is the hint.
        val hint = ResourceUtils.getStringByName("field_" + name.name.lowercase()) ?: data.name
        return PersonalInfoModel(name, data.group, type, hint, data.length).apply { required = data.required }
    }

    private val CLICKED = setOf(
        TextDataModelName.SELECT_ADDRESS, TextDataModelName.SELECT_LOCATION,
        TextDataModelName.PRE_ORDER_PREPARE_FOR, TextDataModelName.PRE_ORDER_DELIVER_TO
    )
    private val CHECKED = setOf(TextDataModelName.CONTACTLESS_SERVICE, TextDataModelName.NOT_CALL_BACK, TextDataModelName.CUTLERY)
}
