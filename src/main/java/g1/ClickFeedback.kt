package g1

import android.content.Context
import android.media.AudioManager
import com.norneno.domain.App

/** The system's click sound, for taps on views that make none of their own. */
object ClickFeedback {
    /**
     * The system plays it only when the user has touch sounds on.
     */
    fun perform() {
        (App.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager).playSoundEffect(AudioManager.FX_KEY_CLICK)
    }
}
