package formatting

import android.text.InputType
import android.view.View
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.User
import com.norneno.data.dto.textdata.TextDataModelName
import inputfields.InputFieldKey
import q1.AppPreferences
import utils.ResourceUtils
import views.EditableInputView

/** The input rules of form fields: keyboard, autofill, counter, and the check before sending. */
class ItemInputFormatter {
    /** The keyboard the field asks for, as android InputType bits. */
    fun getInputType(model: InputFieldKey): Int = when (model.modelName) {
        // The three phone models share the phone keyboard. Any model not named here gets plain
        // text.
        TextDataModelName.SENDER_PHONE, TextDataModelName.RECIPIENT_PHONE, TextDataModelName.CLIENT_PHONE -> InputType.TYPE_CLASS_PHONE
        TextDataModelName.SENDER_EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // CAP_WORDS starts each word of a name with a capital.
        TextDataModelName.SENDER_NAME, TextDataModelName.RECIPIENT_NAME ->
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        // Only the comment spans several lines.
        TextDataModelName.COMMENT ->
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        else -> InputType.TYPE_CLASS_TEXT
    }

    /**
     * ZIP_CODE gets an autofill hint but the plain text keyboard. Null leaves the field without a
     * hint.
     */
    fun getAutofillType(model: InputFieldKey): String? = when (model.modelName) {
        TextDataModelName.SENDER_PHONE, TextDataModelName.RECIPIENT_PHONE, TextDataModelName.CLIENT_PHONE -> View.AUTOFILL_HINT_PHONE
        TextDataModelName.SENDER_EMAIL -> View.AUTOFILL_HINT_EMAIL_ADDRESS
        TextDataModelName.SENDER_NAME, TextDataModelName.RECIPIENT_NAME -> View.AUTOFILL_HINT_NAME
        TextDataModelName.ZIP_CODE -> View.AUTOFILL_HINT_POSTAL_CODE
        else -> null
    }

    /** Whether the field's title counts the characters left. */
    fun showCounter(modelName: TextDataModelName): Boolean = modelName == TextDataModelName.COMMENT

    /** Fills the fields with what [user] entered last time. */
    fun restoreFields(inputs: MutableMap<InputFieldKey, EditableInputView>, user: User) {
        // Missing or empty saved values are skipped, so the field keeps what it shows.
        inputs.forEach { (key, view) -> user.getData(key.modelName)?.takeIf { it.isNotEmpty() }?.let { view.setValue(it) } }
    }

    /** Sets the checkboxes as they were left in the last order. */
    fun initFields(inputs: MutableMap<InputFieldKey, EditableInputView>) {
        // Only the three checkbox models are set. For the rest the when gives null and the view is
        // left as it is.
        inputs.forEach { (key, view) ->
            when (key.modelName) {
                TextDataModelName.CONTACTLESS_SERVICE -> AppPreferences.isContactlessService()
                TextDataModelName.NOT_CALL_BACK -> AppPreferences.isDoNotCallBack()
                TextDataModelName.CUTLERY -> AppPreferences.isSpreading()
                else -> null
            }?.let(view::setCheckbox)
        }
    }

    /** [user] with the fields' values written in. */
    fun updateUser(user: User, inputs: Map<InputFieldKey, EditableInputView>): User = user.apply {
        // Every field is written, empty ones too, so a cleared field wipes the saved value. This
        // changes [user] itself and returns it.
        inputs.forEach { (key, view) -> setData(key.modelName, view.getTextValue()) }
    }

    /**
     * The message for the first required field left empty, or null when the form can be sent.
     * [orderType] plays no part in the field rules.
     */
    @Suppress("UNUSED_PARAMETER")
    fun validate(inputs: Map<InputFieldKey, EditableInputView>, orderType: String?): String? =
        inputs.entries.firstOrNull { (key, view) -> key.required && view.getTextValue().isEmpty() }
            ?.let { (key, _) -> String.format(ResourceUtils.getString(R.string.input_error_required), key.hint) }

    /**
     * As [validate], and the sign-in phone must be there with at least [MIN_PHONE_DIGITS] digits;
     * [example] (the shop's phone) is shown as a sample of a whole number.
     */
    fun findError(inputs: Map<InputFieldKey, EditableInputView>, example: String?): String? {
        // Without a CLIENT_PHONE field, only the required-field check runs.
        val phone = inputs.entries.firstOrNull { it.key.modelName == TextDataModelName.CLIENT_PHONE }?.value
        // Only digits count: "+7 (12)" has 3.
        val digits = phone?.getTextValue()?.count { it.isDigit() } ?: return validate(inputs, null)
        return when {
            // An empty phone gets its own message before the required-field check.
            digits == 0 -> ResourceUtils.getString(R.string.auth_error_phone_empty)
            // A null example formats as empty, and trim drops the space it leaves.
            digits < MIN_PHONE_DIGITS -> String.format(ResourceUtils.getString(R.string.auth_error_phone_short), example.orEmpty()).trim()
            else -> validate(inputs, null)
        }
    }

    companion object {
        /**
         * Phones with 7 or more digits go on to the required-field check.
         */
        const val MIN_PHONE_DIGITS = 7
    }
}
