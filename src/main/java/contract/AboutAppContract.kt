package contract

import com.norneno.data.ws.response.DocumentsResponse

/** The about-the-app screen, as its presenter drives it. */
interface AboutAppContract {
    /**
     * User actions come back through these listeners, and the presenter answers with showDocuments
     * and the loading calls.
     */
    fun setRefreshListener(listener: () -> Unit)
    fun showDocuments(documentsResponse: DocumentsResponse)
    fun setEmailListener(listener: (email: String) -> Unit)
    fun setDeleteDataListener(listener: () -> Unit)
    fun showLoading()
    fun hideLoading()
}
