/*
 * Two text fields show the metaWhy and metaWhat values and mirror every edit into a
 * CreationViewModel shared with the activity. The fields are prefilled from the SongInfo the view
 * model publishes: the JSON is parsed on the IO dispatcher, then written to the fields on the main
 * thread. KeyboardLayoutListener is registered on the activity's content view in onAttach and
 * removed in onDetach. While the keyboard is up, it pads the bottom of layoutScroll by the
 * keyboard height and scrolls down when edit2 has focus. The fragment's keyboardShown flag is
 * shared with the listener so that this scroll happens once per keyboard appearance.
 */
package app.edit.mood

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.valmenix.zoo.base.widget.view.CustomScrollView
import com.jallarix.support.ktx.DensityUtils
import viewmodel.CreationViewModel
import com.dordeno.mobile.component.utils.KeyboardUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class KeyboardLayoutListener(
    private val view: View,
    private val fragment: EditStep2Fragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Acts only when edit2 has focus, so focus in edit1 leaves the scroll position alone; edit2 is
     * asked for focus again 500 ms after the scroll.
     */
    private fun scrollToFocusedEdit(fragment: EditStep2Fragment) {
        if (fragment.edit2.hasFocus()) {
            fragment.scrollView.fullScroll(130)
            // Then focus edit2 after a delay
            fragment.scrollView.postDelayed({
                focusEdit2(fragment)
            }, 500L)
        }
    }

    private fun focusEdit2(fragment: EditStep2Fragment) {
        fragment.edit2.requestFocus()
    }

    override fun onGlobalLayout() {
        try {
            val visibleFrame = Rect()
            view.getWindowVisibleDisplayFrame(visibleFrame)
            // Treats the part of the root view below the visible frame as the keyboard; for
            // example, a root of 2000 px with a visible bottom at 1200 gives 800, which is above
            // 300, so 800 px of bottom padding is applied.
            val heightDiff = view.rootView.height - visibleFrame.bottom
            if (heightDiff > view.rootView.height * 0.15) { // 0.15 of the root height is the threshold to detect keyboard visibility
                // Keyboard is visible
                fragment.layoutScroll.setPadding(
                    fragment.layoutScroll.paddingLeft,
                    fragment.layoutScroll.paddingTop,
                    fragment.layoutScroll.paddingRight,
                    heightDiff
                )
                // Changing the padding causes further layout passes, and the flag makes sure only
                // the first pass after the keyboard appears schedules a scroll; posting lets the
                // new padding be laid out before scrolling.
                if (!fragment.keyboardShown) {
                    fragment.keyboardShown = true
                    fragment.scrollView.post {
                        scrollToFocusedEdit(fragment)
                    }
                }
            } else {
                // Keyboard is hidden
                fragment.keyboardShown = false
                // Hiding the keyboard clears the flag and restores a fixed 80 dp bottom padding.
                fragment.layoutScroll.setPadding(
                    fragment.layoutScroll.paddingLeft,
                    fragment.layoutScroll.paddingTop,
                    fragment.layoutScroll.paddingRight,
                    DensityUtils.dpToPx(80)
                )
            }
        } catch (e: Exception) {
        }
    }
}

/**
 * Public fields are read and written by KeyboardLayoutListener.
 */
class EditStep2Fragment : BaseFragment<BaseViewModel>(R.layout.fragment_layout_step2) {

    private lateinit var edit1: EditText
    lateinit var edit2: EditText
    private lateinit var ivClear1: ImageView
    private lateinit var ivClear2: ImageView
    lateinit var scrollView: CustomScrollView
    lateinit var layoutScroll: LinearLayout
    private var viewModel: CreationViewModel? = null
    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * True from the first layout that detects the keyboard until a layout finds it hidden.
     */
    var keyboardShown = false

    override fun initView() {
        super.initView()
        bindViews()
        setupListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered before the view is created, so layouts that happen before bindViews can reach
        // the listener; its try block swallows any exception raised in them.
        registerKeyboardListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Access the activity's ViewModel
        viewModel = ViewModelProvider(requireActivity()).get(CreationViewModel::class.java)
        // Each new SongInfo runs the prefill again and overwrites whatever the fields currently
        // hold.
        viewModel?.songInfoLiveData()?.observe(this, Observer { songInfo ->
            loadPrepareMeta(songInfo)
        })
    }

    override fun onDetach() {
        super.onDetach()
        // Unregister the listener
        val rootView = requireActivity().findViewById<View>(android.R.id.content)
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun loadPrepareMeta(songInfo: SongInfo?) {
        lifecycleScope.launch(Dispatchers.IO) {

            // Only the first prepare entry with type "13" is used.
            var prepare = songInfo?.prepares?.filter { it.type == "13" }
            if (!prepare.isNullOrEmpty()) {
                var xxx = prepare?.get(0)
                // If assetInfo does not parse, the coroutine ends with no fallback to extendInfo.
                val jsonEditParams = try { JSONObject(xxx?.assetInfo) } catch (e: Exception) { return@launch }
                // A missing key leaves an empty string, which clears the matching field.
                var metaWhy = ""
                var metaWhat = ""
                if (jsonEditParams.has("metaWhy")) {
                    metaWhy = jsonEditParams.getString("metaWhy")
                }

                if (jsonEditParams.has("metaWhat")) {
                    metaWhat = jsonEditParams.getString("metaWhat")
                }

                // setText also fires the text watchers, which already push the value, so the view
                // model receives each value twice.
                withContext(Dispatchers.Main) {
                        edit1.setText(metaWhy)
                        viewModel?.updateMetaWhy(metaWhy)
                        edit2.setText(metaWhat)
                        viewModel?.updateMetaWhat(metaWhat)
                }



            }else{
                // Reached when prepares is null or has no type "13" entry.
                loadExtendMeta(songInfo)
                return@launch
            }
        }
    }

    private fun loadExtendMeta(songInfo: SongInfo?) {
        if (songInfo == null) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val extendJson = songInfo.extendInfo
            // A null or empty extendInfo leaves the fields untouched.
            if (extendJson == null || extendJson.isEmpty()) {
                return@launch
            }

            val params = JSONObject(extendJson.toString())
            var metaWhy = ""
            var metaWhat = ""
            // Without modeContext nothing is written, unlike the prepare path, which writes empty
            // strings.
            if (params.has("modeContext")) {
                val metaJson = params.getString("modeContext")
                val jsonEditParams = JSONObject(metaJson)
                if (jsonEditParams.has("metaWhy")) {
                    metaWhy = jsonEditParams.getString("metaWhy")
                }

                if (jsonEditParams.has("metaWhat")) {
                    metaWhat = jsonEditParams.getString("metaWhat")
                }

                withContext(Dispatchers.Main) {
                        edit1.setText(metaWhy)
                        viewModel?.updateMetaWhy(metaWhy)
                        edit2.setText(metaWhat)
                        viewModel?.updateMetaWhat(metaWhat)

                }
            }
        }
    }


    private fun registerKeyboardListener() {
        // Uses the same content view that onDetach looks up, so the listener it removes is the one
        // that was added here.
        val rootView = requireActivity().findViewById<View>(android.R.id.content)
        globalLayoutListener = KeyboardLayoutListener(rootView, this).also { listener ->
            rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }

    private fun bindViews() {
        // Requires mContentView to be set, which holds when initView runs.
        edit1 = mContentView!!.findViewById(R.id.edit1)
        edit2 = mContentView!!.findViewById(R.id.edit2)
        ivClear1 = mContentView!!.findViewById(R.id.ivClear1)
        ivClear2 = mContentView!!.findViewById(R.id.ivClear2)
        scrollView = mContentView!!.findViewById(R.id.scrollView)
        layoutScroll = mContentView!!.findViewById(R.id.layoutScroll)
    }


    private fun setupListeners() {
        // Tapping the scroll container outside the fields dismisses the keyboard.
        layoutScroll.setOnClickListener {
            hideKeyboard()
        }
        edit1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Pushes every change to the view model and shows the clear icon only while the text
            // is non-empty.
            override fun afterTextChanged(s: Editable?) {
                viewModel?.updateMetaWhy(s.toString())
                if (s.toString().isNotEmpty()){
                    ivClear1.visibility = View.VISIBLE
                }else{
                    ivClear1.visibility = View.GONE
                }
            }

        })

        edit2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel?.updateMetaWhat(s.toString())
                if (s.toString().isNotEmpty()){
                    ivClear2.visibility = View.VISIBLE
                }else{
                    ivClear2.visibility = View.GONE
                }

            }

        })

        // Clearing goes through setText, so the watcher pushes "" to the view model and hides the
        // icon.
        ivClear2.setOnClickListener {
            edit2.setText("")
        }

        ivClear1.setOnClickListener {
            edit1.setText("")
        }


    }

    private fun hideKeyboard() {
        // Focus is cleared from both fields before the keyboard is hidden, so neither field keeps
        // it.
        edit1.clearFocus()
        edit2.clearFocus()
        KeyboardUtils.hideKeyboard(requireView())
    }
}
