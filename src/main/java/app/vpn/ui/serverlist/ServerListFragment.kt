/*
 * Shows the titles of the servers already held by the activity's MainViewModel. A tap stores the
 * pick through selectServer, posts its id as the "serverListRequest" result and pops back, so the
 * caller gets both the new active server and the id.
 */
package app.vpn.ui.serverlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import app.vpn.ui.MainViewModel

/** Lists the servers; a pick makes that server the active one and goes back. */
class ServerListFragment : Fragment() {
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * A snapshot taken on first read. Servers fetched later do not appear until the view is
     * rebuilt, and a null or empty list shows an empty view.
     */
    private val servers by lazy { createValue(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ListView(requireContext()).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, servers.map { it.title })
            setOnItemClickListener { _, _, position, _ ->
                mainViewModel.selectServer(servers[position])
                setFragmentResult("serverListRequest", bundleOf("serverListBundle" to servers[position].id))
                findNavController().popBackStack()
            }
        }

    companion object {
        fun createValue(fragment: ServerListFragment) = fragment.mainViewModel.servers.value.orEmpty()
    }
}
