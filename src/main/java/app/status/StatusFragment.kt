/*
 * Status page of the home screen: the users whose statuses are stored, newest first; filtered by
 * the home screen's search text.
 */
package app.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.cards.BaseFragment
import com.devlomi.fireapp.model.realms.UserStatuses
import io.realm.Realm

class StatusFragment : BaseFragment() {

    private lateinit var adapter: ArrayAdapter<String>
    private var names: List<String> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        names = Realm.getDefaultInstance().where(UserStatuses::class.java).findAll()
            .sort("lastStatusTimestamp", io.realm.Sort.DESCENDING)
            .map { it.user?.properUserName ?: it.userId ?: "" }
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names.toMutableList())
        return ListView(requireContext()).also { it.adapter = adapter }
    }

    override fun setFilter(query: String) {
        adapter.clear()
        adapter.addAll(names.filter { it.contains(query, ignoreCase = true) })
    }
}
