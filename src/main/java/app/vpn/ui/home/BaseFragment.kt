/*
 * Gives screens a shared lifecycle. onAttach fills @Inject fields from the app's component, and
 * onCreateView inflates and keeps the binding. onViewCreated then calls initView, initListeners
 * and initSubscribers in that order, and onDestroyView drops the binding.
 */
package app.vpn.ui.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import components.ComponentLookup

/** A screen with a view binding and a view model; its @Inject fields are set on attach. */
abstract class BaseFragment<VB : ViewBinding, VM : ViewModel> : Fragment() {
    abstract val viewModel: VM
    private var _binding: VB? = null
    /**
     * Throws outside the span between onCreateView and onDestroyView, so callbacks that can
     * outlive the view must not read it.
     */
    val binding: VB get() = _binding!!

    abstract fun inflateViewBinding(): VB

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onCreate, so injected fields are ready in every later callback. Subclass
        // fields are filled too, since injection walks the superclass chain.
        ComponentLookup.fromContext(context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateViewBinding().also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListeners()
        initSubscribers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the fragment does not hold the old view tree while it waits on the back
        // stack without a view.
        _binding = null
    }

    open fun initView() {}

    open fun initListeners() {}

    open fun initSubscribers() {}

    /** Navigates only when the current destination has the action, so a double tap does not crash. */
    fun navigateSafe(directions: NavDirections) {
        val navController = findNavController()
        if (navController.currentDestination?.getAction(directions.actionId) != null) {
            navController.navigate(directions)
        }
    }
}
