package f2

import checkout.PersonalInfoFactory
import com.norneno.data.dto.TextData

/** Makes the form field of a server's field description. */
object PersonalInfoMapper {
    /**
     * Passes straight to PersonalInfoFactory, so both give the same field.
     */
    fun toModel(textData: TextData) = PersonalInfoFactory.toModel(textData)
}
