/*
 * List of nearby places in the place picker: each row shows the venue's name and address; a tap
 * hands the place to the OnPlaceClickListener. The list is the picker's own, changed in place.
 */
package com.devlomi.fireapp.placespicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.devlomi.fireapp.R

class PlacesAdapter(private val context: Context, private val places: ArrayList<Place>) :
        RecyclerView.Adapter<PlacesAdapter.PlaceHolder>() {

    interface OnPlaceClickListener {
        fun onPlaceClick(view: View, place: Place)
    }

    private var onPlaceClickListener: OnPlaceClickListener? = null

    fun setOnPlaceClickListener(listener: OnPlaceClickListener) {
        onPlaceClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PlaceHolder(LayoutInflater.from(context).inflate(R.layout.row_place, parent, false))

    override fun getItemCount() = places.size

    override fun onBindViewHolder(holder: PlaceHolder, position: Int) {
        val place = places[position]
        holder.name.text = place.name
        holder.address.text = place.address
        holder.itemView.setOnClickListener { onPlaceClickListener?.onPlaceClick(it, place) }
    }

    class PlaceHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_place_name)!!
        val address: TextView = view.findViewById(R.id.tv_place_address)!!
    }
}
