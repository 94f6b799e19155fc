package host

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** The first fragment of [type] that has its view, searched in [fm] and its fragments' own managers. */
fun <T : Fragment> findShown(type: Class<T>, fm: FragmentManager): T? {
    for (f in fm.fragments) {
        if (type.isInstance(f) && f.view != null) return type.cast(f)
        findShown(type, f.childFragmentManager)?.let { return it }
    }
    return null
}
