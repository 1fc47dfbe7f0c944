package specialoffer

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.sale.Sale
import com.norneno.presentation.base.view.WebImageView

/** The menu's row of special offers: each one's picture and name. */
class SpecialOfferAdapter(private val offers: List<Sale>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = offers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_special_offer, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val offer = offers[position]
        holder.itemView.findViewById<TextView>(R.id.special_offer_name).text = offer.name
        holder.itemView.findViewById<WebImageView>(R.id.special_offer_image).loadImage(offer.imageUrl, true, scaleType = ImageView.ScaleType.CENTER_CROP)
    }
}
