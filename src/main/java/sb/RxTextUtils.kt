package sb

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import io.reactivex.rxjava3.core.Observable

/** Text changes of views as RxJava streams. */
object RxTextUtils {
    /** Emits the text after every change; the watcher is removed when the subscription ends. */
    fun from(editText: EditText): Observable<CharSequence> = Observable.create { emitter ->
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = emitter.onNext(s?.toString().orEmpty())
        }
        editText.addTextChangedListener(watcher)
        emitter.setCancellable { editText.removeTextChangedListener(watcher) }
    }
}
