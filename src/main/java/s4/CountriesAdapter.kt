package s4

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country

/** Each country's name followed by its cities; a tap on a city reports it. */
class CountriesAdapter(private val context: Context, private val onCity: (City) -> Unit) : RecyclerView.Adapter<TextHolder>() {
    /** Countries and cities in the order shown. */
    private var rows: List<Any> = emptyList()

    fun update(countries: List<Country>?) = filter(countries, "")

    /** Keeps the cities whose name holds [query], ignoring case; a country with none left is not shown. */
    fun filter(countries: List<Country>?, query: String) {
        rows = countries.orEmpty().flatMap { country ->
            val cities = country.cityList.orEmpty().filter { it.name.orEmpty().contains(query, ignoreCase = true) }
            if (cities.isEmpty()) emptyList() else listOf(country) + cities
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) =
        if (rows[position] is Country) R.layout.list_item_location_country else R.layout.list_item_location

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextHolder(
        LayoutInflater.from(context).inflate(viewType, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        when (val row = rows[position]) {
            is Country -> holder.textView.text = row.name
            is City -> {
                holder.textView.text = row.name
                holder.itemView.setOnClickListener { onCity(row) }
            }
        }
    }

    override fun getItemCount() = rows.size
}
