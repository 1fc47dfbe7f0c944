package f2

import com.norneno.data.dto.TextData
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.textdata.TextDataModelName
import input.InputViewType
import utils.ResourceUtils

/** Makes the form field of a server's field description. */
object PersonalInfoMapper {
    /** The field named by [textData] (a TextDataModelName, any case); null for a name the app does not know. */
    fun toModel(textData: TextData): PersonalInfoModel? {
        val name = TextDataModelName.values().firstOrNull { it.toString().equals(textData.name, ignoreCase = true) } ?: return null
        val type = if (name == TextDataModelName.ADDRESS_TYPE) InputViewType.SPINNER else InputViewType.EDIT
        val hint = if (name.hintResId != 0) ResourceUtils.getString(name.hintResId) else textData.name
        return PersonalInfoModel(name, textData.group, type, hint, textData.length).apply { required = textData.required }
    }
}
