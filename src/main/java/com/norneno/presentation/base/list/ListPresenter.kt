package com.norneno.presentation.base.list

import a2.ApiRequest
import a2.NorneNoController
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.crashlytics.CrashlyticsManager
import com.norneno.domain.App
import progress.ProgressView
import x1.CallbackBuilder

/** Feeds a list screen (R.layout.screen_list) from the server; the subclass loads its items into [list]. */
abstract class ListPresenter(protected val screen: View) {
    /**
     * Set by inject() in attach(); calling request() before attach() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var norneNoController: NorneNoController
    protected val list: RecyclerView = screen.findViewById(R.id.list_screen_recycler)
    private val progress: ProgressView = screen.findViewById<com.norneno.presentation.base.view.ProgressView>(R.id.progress_view)

    fun attach() {
        // Injection has to come before load(), since the subclass's requests go through
        // norneNoController.
        App.instance.getAppComponent().inject(this)
        list.layoutManager = LinearLayoutManager(screen.context)
        load()
    }

    protected abstract fun load()

    /** Sends [request] with [loader] shown, then gives the answer to [done]; a failure goes to [onError], by default only logged. */
    protected fun <T> request(
        request: ApiRequest<T>,
        loader: ProgressView = progress,
        onError: (Throwable) -> Unit = CrashlyticsManager::logThrowable,
        done: (T) -> Unit,
    ) {
        // Every request shows the loader and both outcomes hide it before handing on, so a failing
        // done or onError still leaves it hidden.
        loader.showProgress()
        norneNoController.execute(request, CallbackBuilder<T>().apply {
            onSuccess {
                loader.hideProgress()
                done(it)
            }
            onError {
                loader.hideProgress()
                onError(it)
            }
        })
    }
}

/** Shows [items], each in a view of [layout] that [bind] fills. */
class ItemsAdapter<V : View, T>(@LayoutRes private val layout: Int, private val items: List<T>, private val bind: (V, T) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The parent gives the layout params, but attachToRoot is false because RecyclerView adds the
     * item itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    override fun getItemCount() = items.size

    /**
     * V must match the root view of layout; the cast is erased, so a mismatch fails only where
     * bind uses the view.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView as V, items[position])
}
