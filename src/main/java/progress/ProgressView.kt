package progress

/** Something that can show and hide a progress state. */
interface ProgressView {
    fun showProgress()

    fun hideProgress()
}
