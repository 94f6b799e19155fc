/*
 * Drives a form step where the user enters three names (a "who" value, a their-name and a my-name)
 * and two mention switches, mirroring every edit into an activity-scoped CreationViewModel. Each
 * name has an EditText that is shown while focused and a read-only TextView that shows the same
 * text otherwise; tapping the TextView swaps back to the editor. When the view model publishes
 * song info, the fields are prefilled from a prepare template of type "13" or, failing that, from
 * the song's extendInfo, parsed on the IO dispatcher and applied on Main. A global-layout listener
 * on the activity content, added in onAttach and removed in onDetach, pads the scroll content by
 * the keyboard height so the lower fields stay reachable.
 */
package app.edit.mood

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import app.media2.showViewKeyboard

import com.valmenix.module_edit.R
import com.valmenix.module_res.R as ResR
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

/**
 * Fragment on the fragment_layout_step1 layout; the lateinit views below are only set by bindViews
 * through initView, so any code that runs earlier must not reach them.
 */
class RelationStep1Fragment : BaseFragment<BaseViewModel>(R.layout.fragment_layout_step1) {
    /**
     * Each name row has an editor, a result TextView, a clear icon and a hint; the their-name and
     * my-name rows also have a switch icon whose image follows the view model's switch state.
     */
    private lateinit var editWho: EditText
    private lateinit var clearWho: ImageView
    private lateinit var editTarget: EditText
    private lateinit var targetSwitch: ImageView
    private lateinit var editMyName: EditText
    private lateinit var mySwitch: ImageView
    private lateinit var clearTarget: ImageView
    private lateinit var clearMy: ImageView
    private lateinit var relationTitle: TextView
    private lateinit var hintWho: TextView
    private lateinit var scrollLayout: LinearLayout
    private lateinit var whoResult: TextView
    private lateinit var targetResult: TextView
    private lateinit var myResult: TextView
    private lateinit var scrollView: CustomScrollView
    private lateinit var clickView: View
    private lateinit var targetHint: TextView
    private lateinit var myHint: TextView
    /**
     * Set in onCreate; every use goes through ?. so calls made before then are skipped.
     */
    private var viewModel: CreationViewModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered at attach time, before bindViews has run, so the first layout passes can fire
        // while scrollLayout is still unset; the catch in the listener absorbs the
        // UninitializedPropertyAccessException that access throws.
        addLayoutListener()
    }

    /**
     * Kept so onDetach can remove the same instance that addLayoutListener registered.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val owner = requireActivity()
        // The provider is keyed to the activity, so this fragment gets the same view model
        // instance, with its names and switch states, as any other fragment of that activity.
        viewModel = ViewModelProvider(owner).get(CreationViewModel::class.java)
        // Observed with the fragment as lifecycle owner; each new song info triggers a fresh
        // prefill, which overwrites whatever the user has typed.
        viewModel?.songInfoLiveData()?.observe(this, {
            loadPrepareTemplate(it)
        })
    }

    override fun onDetach() {
        super.onDetach()
        // Without this removal the activity's content view would keep calling a listener that
        // touches this fragment's views after it has gone.
        requireActivity().findViewById<View>(android.R.id.content).viewTreeObserver.removeOnGlobalLayoutListener(
            layoutListener
        )
    }

    override fun initView() {
        super.initView()
        bindViews()
        bindListeners()
    }

    private fun bindViews() {
        editWho = mContentView!!.findViewById(R.id.editWho)
        clearWho = mContentView!!.findViewById(R.id.ivClearWho)
        editTarget = mContentView!!.findViewById(R.id.editTargetName)
        targetSwitch = mContentView!!.findViewById(R.id.ivTargetSwitch)
        editMyName = mContentView!!.findViewById(R.id.editMyName)
        mySwitch = mContentView!!.findViewById(R.id.ivMySwitch)
        clearTarget = mContentView!!.findViewById(R.id.ivClearThier)
        clearMy = mContentView!!.findViewById(R.id.ivClearMy)
        relationTitle = mContentView!!.findViewById(R.id.tvRelationTitle)
        hintWho = mContentView!!.findViewById(R.id.tvHintWho)
        scrollLayout = mContentView!!.findViewById(R.id.layoutScroll)
        whoResult = mContentView!!.findViewById(R.id.tvWhoResult)
        clickView = mContentView!!.findViewById(R.id.layoutClickView)
        targetResult = mContentView!!.findViewById(R.id.tvTargetResult)
        myResult = mContentView!!.findViewById(R.id.tvMyResult)
        scrollView = mContentView!!.findViewById(R.id.scrollView)
        targetHint = mContentView!!.findViewById(R.id.tvHintTarget)
        myHint = mContentView!!.findViewById(R.id.tvHintMy)
        // Builds "* " plus the question title; the first two characters get a red span and the
        // range from where the required-suffix string appears in the title to the end gets the w40
        // color. E.g. title "Who is it for (required)" with suffix "(required)" gives spans 0..2
        // and 16..26.
        val titleStep1 = getString(R.string.rythmix_str_template_step1_question1_title)
        val titleStep1Green = getString(R.string.rythmix_str_template_step1_question1_title_required)
        val titleString = "* $titleStep1"
        val spannable = SpannableString(titleString)
        val spannableStart = titleString.indexOf(titleStep1Green)
        val spannableEnd = titleString.length
        // The ClickableSpans have empty onClick and serve only through updateDrawState, which sets
        // the color and removes the underline.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(ResR.color.mmz_color_red)
                ds.isUnderlineText = false
            }
        }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(ResR.color.rm_color_w40)
                ds.isUnderlineText = false
            }
        }, spannableStart, spannableEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        relationTitle.text = spannable
    }

    /**
     * Remembers whether the previous layout pass saw the keyboard, so the scroll to the focused
     * field happens once per opening and not on every layout pass while it stays up.
     */
    var isKeyboardShown = false
    private fun addLayoutListener() {
        val contentView = requireActivity().findViewById<View>(android.R.id.content)
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                try {
                    val rect = Rect()
                    contentView.getWindowVisibleDisplayFrame(rect)
                    val screenHeight: Int = contentView.rootView.height
                    // Height of the root view minus the bottom of the visible window frame, i.e.
                    // how much of the screen bottom is covered.
                    val diff = screenHeight - rect.bottom
                    // Keyboard is treated as shown when it covers more than 15% of the root height
                    if (diff > screenHeight * 0.15) {
                        // Bottom padding equals the covered height so the last field can scroll
                        // above the keyboard; e.g. root 2000 px and visible bottom 1200 give diff
                        // 800, above the 300 threshold, so padding becomes 800. With visible
                        // bottom 1900, diff 100 is below 300 and padding resets to 80 dp.
                        scrollLayout.setPadding(
                            scrollLayout.paddingLeft,
                            scrollLayout.paddingTop,
                            scrollLayout.paddingRight,
                            diff
                        )
                        if (!isKeyboardShown) {
                            isKeyboardShown = true
                            Log.d("sssssssss", "showkey")
                            // Posted so the scroll runs after the padding change has been laid
                            // out.
                            scrollView.post {
                                scrollToFocused()
                            }
                        }
                    } else {
                        // Reset so the next opening of the keyboard scrolls again.
                        isKeyboardShown = false
                        scrollLayout.setPadding(
                            scrollLayout.paddingLeft,
                            scrollLayout.paddingTop,
                            scrollLayout.paddingRight,
                            DensityUtils.dp(80)
                        )
                    }
                } catch (e: Exception) {
                    Log.d("sssssssss", "showkey")
                }
            }

            private fun scrollToFocused() {
                // Only focus on the my-name field triggers the scroll to the bottom; focus on the
                // other fields leaves the scroll position alone.
                if (editMyName.hasFocus()) {
                    scrollView.fullScroll(View.FOCUS_DOWN)
                    // After 500 ms the field requests focus again, so focus ends on it even if the
                    // full scroll moved focus elsewhere.
                    scrollView.postDelayed({
                        refocusMyName()
                    }, 500)
                }

            }

            private fun refocusMyName() {
                editMyName.requestFocus()
            }
        }
        contentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun bindListeners() {
        // Tapping the scroll content or the click overlay clears focus on all three editors, which
        // through their focus listeners swaps each back to its result TextView, then hides the
        // keyboard.
        scrollLayout.setOnClickListener {
            editWho.clearFocus()
            editTarget.clearFocus()
            editMyName.clearFocus()
            KeyboardUtils.hideKeyboard(requireView())
        }
        whoResult.setOnClickListener {
            // The editor is made visible before requestFocus because an INVISIBLE view can't take
            // focus; the cursor is then placed after the existing text.
            editWho.setVisibility(View.VISIBLE)
            editWho.requestFocus()
            editWho.setSelection(editWho.length())
            editWho.showViewKeyboard()
        }
        targetResult.setOnClickListener {
            editTarget.setVisibility(View.VISIBLE)
            editTarget.requestFocus()
            editTarget.setSelection(editTarget.length())
            editTarget.showViewKeyboard()
        }
        myResult.setOnClickListener {
            editMyName.setVisibility(View.VISIBLE)
            editMyName.requestFocus()
            editMyName.setSelection(editMyName.length())
            editMyName.showViewKeyboard()
        }
        clickView.setOnClickListener {
            editWho.clearFocus()
            editTarget.clearFocus()
            editMyName.clearFocus()
            KeyboardUtils.hideKeyboard(requireView())
        }
        targetSwitch.setOnClickListener {
            // A null or false state counts as off, so the tap turns it on: null gives isOpen true,
            // the on icon and setTargetSwitch(true); true gives the off icon and false.
            val isOpen = viewModel?.targetSwitchState()?.value != true
            if (isOpen) {
                targetSwitch.setImageResource(R.drawable.edit_icon_template_switch_on)
            } else {
                targetSwitch.setImageResource(R.drawable.edit_icon_template_switch_off)
            }
            viewModel?.setTargetSwitch(isOpen)
        }
        mySwitch.setOnClickListener {
            // Same toggle as the target switch, applied to the my-name switch state.
            val isOpen = viewModel?.mySwitchState()?.value != true
            if (isOpen) {
                mySwitch.setImageResource(R.drawable.edit_icon_template_switch_on)
            } else {
                mySwitch.setImageResource(R.drawable.edit_icon_template_switch_off)
            }
            viewModel?.setMySwitch(isOpen)
        }
        editWho.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every change, including setText from the prefill or the clear icon, is copied to the
            // result TextView and the view model; the clear icon shows only for non-empty text and
            // the hint only for empty text.
            override fun afterTextChanged(s: Editable?) {
                whoResult.text = s.toString()
                viewModel?.setWhoName(s.toString())
                if (s.toString().isNotEmpty()) {
                    clearWho.visibility = View.VISIBLE
                    hintWho.visibility = View.GONE
                } else {
                    clearWho.visibility = View.GONE
                    hintWho.visibility = View.VISIBLE
                }
            }
        })
        // Focus picks the mode: focused shows the editor and removes the result from layout;
        // unfocused shows the result and leaves the editor INVISIBLE, still holding its space.
        editWho.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                whoResult.visibility = View.GONE
                editWho.visibility = View.VISIBLE
            } else {
                whoResult.visibility = View.VISIBLE
                editWho.visibility = View.INVISIBLE
            }
        }
        // Emptying the text fires the watcher, which hides the clear icon and shows the hint,
        // while the editor stays in editing mode.
        clearWho.setOnClickListener {
            editWho.setText("")
            editWho.visibility = View.VISIBLE
            whoResult.visibility = View.GONE
        }
        // Same pattern as the who field, feeding setTargetName and the their-name clear icon and
        // hint.
        editTarget.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                targetResult.text = s.toString()
                viewModel?.setTargetName(s.toString())
                if (s.toString().isNotEmpty()) {
                    clearTarget.visibility = View.VISIBLE
                    targetHint.visibility = View.GONE
                } else {
                    clearTarget.visibility = View.GONE
                    targetHint.visibility = View.VISIBLE
                }
            }
        })
        editTarget.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                targetResult.visibility = View.GONE
                editTarget.visibility = View.VISIBLE
            } else {
                targetResult.visibility = View.VISIBLE
                editTarget.visibility = View.INVISIBLE
            }
        }
        clearTarget.setOnClickListener {
            editTarget.setText("")
            editTarget.visibility = View.VISIBLE
            targetResult.visibility = View.GONE
        }
        // Same pattern again, feeding setMyName and the my-name clear icon and hint.
        editMyName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                myResult.text = s.toString()
                viewModel?.setMyName(s.toString())
                if (s.toString().isNotEmpty()) {
                    clearMy.visibility = View.VISIBLE
                    myHint.visibility = View.GONE
                } else {
                    clearMy.visibility = View.GONE
                    myHint.visibility = View.VISIBLE
                }
            }
        })
        editMyName.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                myResult.visibility = View.GONE
                editMyName.visibility = View.VISIBLE
            } else {
                myResult.visibility = View.VISIBLE
                editMyName.visibility = View.INVISIBLE
            }
        }
        clearMy.setOnClickListener {
            editMyName.setText("")
            editMyName.visibility = View.VISIBLE
            myResult.visibility = View.GONE
        }
    }

    /**
     * Prefill source order: the first prepare template whose type is the string "13"; only when
     * songInfo is null or has no such template does loadExtendInfo run. Parsing happens on IO and
     * views are set on Main.
     */
    private fun loadPrepareTemplate(songInfo: SongInfo?) {
        lifecycleScope.launch(Dispatchers.IO) {
            val prepareTemplates = songInfo?.prepares?.filter { it.type == "13" }
            if (prepareTemplates.isNullOrEmpty()) {
                loadExtendInfo(songInfo)
                return@launch
            }
            val template = prepareTemplates.first()
            // If the template's assetInfo is not valid JSON the coroutine ends without prefilling
            // anything and without falling back to extendInfo.
            val json = try { JSONObject(template.assetInfo) } catch (e: Exception) { return@launch }
            var who = ""
            var targetName = ""
            // Mention flags default to 1, so a missing key leaves the switch on; any other number,
            // such as 0, turns it off.
            var targetOpen = 1
            var targetMyName = ""
            var targetMyOpen = 1
            if (json.has("metaWho")) {
                who = json.getString("metaWho")
            }
            if (json.has("metaTheirName")) {
                targetName = json.getString("metaTheirName")
            }
            if (json.has("metaTheirNameMention")) {
                targetOpen = json.getInt("metaTheirNameMention")
            }
            if (json.has("metaYourName")) {
                targetMyName = json.getString("metaYourName")
            }
            if (json.has("metaYourNameMention")) {
                targetMyOpen = json.getInt("metaYourNameMention")
            }
            withContext(Dispatchers.Main) {
                // setText also fires the watchers from bindListeners, so result views, clear icons
                // and hints update along with the editors.
                editWho.setText(who)
                viewModel?.setWhoName(who)
                editTarget.setText(targetName)
                viewModel?.setTargetName(targetName)
                editMyName.setText(targetMyName)
                viewModel?.setMyName(targetMyName)
                if (targetOpen == 1) {
                    targetSwitch.setImageResource(R.drawable.edit_icon_template_switch_on)
                } else {
                    targetSwitch.setImageResource(R.drawable.edit_icon_template_switch_off)
                }
                viewModel?.setTargetSwitch(targetOpen == 1)
                if (targetMyOpen == 1) {
                    mySwitch.setImageResource(R.drawable.edit_icon_template_switch_on)
                } else {
                    mySwitch.setImageResource(R.drawable.edit_icon_template_switch_off)
                }
                viewModel?.setMySwitch(targetMyOpen == 1)
            }
        }
    }

    private fun loadExtendInfo(songInfo: SongInfo?) {
        // Null song info, or below an empty extendInfo, ends here with the fields left as they
        // are.
        if (songInfo == null) return
        lifecycleScope.launch(Dispatchers.IO) {
            val extendInfo = songInfo.extendInfo
            if (extendInfo.isNullOrEmpty()) return@launch
            val extendJson = JSONObject(extendInfo)
            var who = ""
            var targetName = ""
            var targetOpen = 1
            var targetMyName = ""
            var targetMyOpen = 1
            if (extendJson.has("modeContext")) {
                // modeContext holds its JSON as a string, so it is parsed a second time; when the
                // key is absent nothing is applied.
                val json = JSONObject(extendJson.getString("modeContext"))
                if (json.has("metaWho")) {
                    who = json.getString("metaWho")
                }
                if (json.has("metaTheirName")) {
                    targetName = json.getString("metaTheirName")
                }
                if (json.has("metaTheirNameMention")) {
                    targetOpen = json.getInt("metaTheirNameMention")
                }
                if (json.has("metaYourName")) {
                    targetMyName = json.getString("metaYourName")
                }
                if (json.has("metaYourNameMention")) {
                    targetMyOpen = json.getInt("metaYourNameMention")
                }
                withContext(Dispatchers.Main) {
                    editWho.setText(who)
                    viewModel?.setWhoName(who)
                    editTarget.setText(targetName)
                    viewModel?.setTargetName(targetName)
                    editMyName.setText(targetMyName)
                    viewModel?.setMyName(targetMyName)
                    // Same mapping as the template path: 1 means the on icon and a true switch
                    // state, anything else off.
                    if (targetOpen == 1) {
                        targetSwitch.setImageResource(R.drawable.edit_icon_template_switch_on)
                    } else {
                        targetSwitch.setImageResource(R.drawable.edit_icon_template_switch_off)
                    }
                    viewModel?.setTargetSwitch(targetOpen == 1)
                    if (targetMyOpen == 1) {
                        mySwitch.setImageResource(R.drawable.edit_icon_template_switch_on)
                    } else {
                        mySwitch.setImageResource(R.drawable.edit_icon_template_switch_off)
                    }
                    viewModel?.setMySwitch(targetMyOpen == 1)
                }

            }
        }
    }
}
