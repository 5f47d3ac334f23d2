/*
 * Calls page of the home screen: the call log, newest first, each row the other side's name;
 * filtered by the home screen's search text.
 */
package app.calling

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.cards.BaseFragment
import com.devlomi.fireapp.model.realms.FireCall
import io.realm.Realm
import io.realm.Sort

class CallsFragment : BaseFragment() {

    private lateinit var adapter: ArrayAdapter<String>
    private var names: List<String> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        names = Realm.getDefaultInstance().where(FireCall::class.java).findAll()
            .sort("timestamp", Sort.DESCENDING)
            .map { it.user?.properUserName ?: it.callerPhone ?: "" }
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names.toMutableList())
        return ListView(requireContext()).also { it.adapter = adapter }
    }

    override fun setFilter(query: String) {
        adapter.clear()
        adapter.addAll(names.filter { it.contains(query, ignoreCase = true) })
    }
}
