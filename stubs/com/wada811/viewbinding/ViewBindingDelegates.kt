// Stand-in for wada811's ViewBinding-ktx: view binding delegates for activities and fragments.
package com.wada811.viewbinding

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

/**
 * Binds the activity's content view on first use.
 */
fun <T : ViewBinding> ComponentActivity.viewBinding(bind: (View) -> T): Lazy<T> =
    lazy { bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) }

/**
 * Binds the fragment's view on first use; the binding is dropped when that view is destroyed.
 */
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> {
    var binding: T? = null
    return ReadOnlyProperty { fragment, _ ->
        binding ?: bind(fragment.requireView()).also {
            binding = it
            fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    binding = null
                }
            })
        }
    }
}
