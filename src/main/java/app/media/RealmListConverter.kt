/*
 * Turns the string items of a contact card (ParcelableString values) into one JSON array text and
 * back, so that the items can be stored beside the list, encrypted and sent as one field.
 */
package app.media

import com.devlomi.fireapp.model.realms.ParcelableString
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.realm.RealmList

object RealmListConverter {

    private val gson = Gson()

    /** The texts of the items as a JSON array, e.g. ["+1 555 0100","+1 555 0101"]. */
    fun toJson(list: List<*>?): String {
        val texts = list.orEmpty().map { (it as? ParcelableString)?.text ?: it?.toString() }
        return gson.toJson(texts)
    }

    /** The items of a JSON array made by [toJson] or [join]. */
    fun toRealmList(json: String?): RealmList<ParcelableString> {
        val list = RealmList<ParcelableString>()
        if (json.isNullOrBlank()) return list
        val texts: List<String?> = gson.fromJson(json, object : TypeToken<List<String?>>() {}.type)
        texts.forEach { list.add(ParcelableString(it)) }
        return list
    }

    /** The JSON array of the items, or null when there are none. */
    fun join(list: RealmList<*>?): String? {
        if (list.isNullOrEmpty()) return null
        return toJson(list)
    }
}
