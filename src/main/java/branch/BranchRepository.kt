package branch

import com.norneno.data.ws.response.MenuResponse

/** The menu last loaded for the current branch. */
object BranchRepository {
    /**
     * Null until a menu is set; setting null clears it.
     */
    private var branchData: MenuResponse? = null

    fun getBranchData(): MenuResponse? = branchData

    fun setBranchData(data: MenuResponse?) {
        branchData = data
    }

    fun currentBranch() = q1.AppConfig.currentBranch()
}
