/*
 * Shows a horizontal row of six preset color swatches, with a separate choose view that marks when
 * the current color matches none of them. Initialisation reads a color-type attribute, builds the
 * color array and wires a ColorAdapter. Its clicks pass through an internal callback that records
 * the color and forwards it to any callback set with setIClickCallBack. setCurrentColor pushes a
 * selection into the adapter and rebinds every row, so the highlight follows whichever swatch
 * equals that color.
 */
package com.valmenix.zoo.base.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valmenix.module_res.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import geometry.dpToPx

class ColorSelectView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {

    /**
     * Values for the csv_color_type attribute; TYPE_BASIC is the default when the attribute is
     * absent.
     */
    interface ColorType {
        companion object {
            const val TYPE_BASIC = 0
            const val TYPE_ADVANCED = 1
            const val TYPE_CUSTOM = 2
        }
    }

    private var lastIndex: Int = 0

    private var colorType = 0

    /**
     * Filled by initColors during init; setCurrentColor dereferences it, so it must not be
     * cleared.
     */
    var mColors: IntArray? = null

    /**
     * The color most recently clicked through the adapter.
     */
    private var selectedColor = 0

    /**
     * Made visible when the current color matches no preset swatch.
     */
    lateinit var chooseView: View
    private lateinit var recyclerView: RecyclerView
    /**
     * Its setter is private, so callers can read the image but not replace it.
     */
    var customColorView: ImageView? = null
        private set
    private var adapter: ColorAdapter? = null
    private var layoutManager: CenterLayoutManager? = null
    private var clickCallBack: IClickCallBack? = null

    /**
     * Within this view only onColorClick is forwarded; the internal adapter callback leaves the
     * other two empty.
     */
    interface IClickCallBack {
        fun onColorPreview(position: Int, colorId: Int)

        fun onColorClick(position: Int, colorId: Int)

        fun onColorDoubleClick(position: Int, colorId: Int)
    }

    init {
        init(attrs)
    }

    private fun initColors() {
        // The entry order fixes swatch positions 0 to 5; onBindViewHolder gives position 1 a
        // special background.
        mColors = intArrayOf(
            ContextCompat.getColor(getContext(), R.color.mmz_color_black),
            ContextCompat.getColor(getContext(), R.color.mmz_color_white),
            ContextCompat.getColor(getContext(), R.color.mmz_color_green),
            ContextCompat.getColor(getContext(), R.color.mmz_color_blue),
            ContextCompat.getColor(getContext(), R.color.mmz_color_yellow),
            ContextCompat.getColor(getContext(), R.color.mmz_color_red_ff3B30)
        )
    }

    private fun init(attrs: AttributeSet?) {
        val view = LayoutInflater.from(getContext())
            .inflate(com.valmenix.module_base.R.layout.base_color_select_view, this, true)
        // The attributes are read and recycled before the colors are built.
        val typedArray =
            mContext.obtainStyledAttributes(attrs, com.valmenix.module_base.R.styleable.ColorSelectView)
        colorType =
            typedArray.getInt(com.valmenix.module_base.R.styleable.ColorSelectView_csv_color_type, ColorType.TYPE_BASIC)
        Log.d("dev", "mColorType = $colorType")
        typedArray.recycle()
        initColors()
        chooseView = view.findViewById(com.valmenix.module_base.R.id.chooseView)
        recyclerView = view.findViewById(com.valmenix.module_base.R.id.rv_color_select)
        customColorView = view.findViewById(com.valmenix.module_base.R.id.iv_custom)

        // The adapter shares the same array, so its positions match the indices that
        // setCurrentColor searches.
        adapter = ColorAdapter(getContext(), mColors!!, object : IClickCallBack {
            override fun onColorDoubleClick(index: Int, color: Int) {}
            override fun onColorPreview(index: Int, color: Int) {}
            override fun onColorClick(index: Int, color: Int) {
                selectedColor = color
                clickCallBack?.onColorClick(index, selectedColor)
            }
        })

        layoutManager = CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(adapter)
    }

    class ColorAdapter(
        val context: Context,
        val colors: IntArray,
        val clickCallBack: IClickCallBack?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Holds a color value, not a position, and is compared against each swatch while binding.
         */
        var selectedColor = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = LayoutInflater.from(context)
                .inflate(com.valmenix.module_base.R.layout.base_color_select_item_view, parent, false)
            return ColorViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ColorViewHolder) {
                // The position indexes the colors array directly.
                val color = colors[position]
                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.RECTANGLE
                drawable.setColor(color)
                drawable.cornerRadius = dpToPx(8f)

                holder.colorImage.setImageDrawable(drawable)
                // The callback receives the position and color captured at bind time.
                holder.colorImage.setOnClickListener(
                    View.OnClickListener {
                        selectedColor = color
                        clickCallBack?.onColorClick(position, color)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    })

                // Only the second swatch gets the bordered drawable; every other swatch gets a
                // transparent background.
                if (position == 1) {
                    holder.colorImage.setBackgroundResource(com.valmenix.module_base.R.drawable.base_shape_color_bg)
                } else {
                    holder.colorImage.setBackgroundColor(
                        ContextCompat.getColor(context, com.valmenix.module_utils.R.color.transparent)
                    )
                }

                // The match is by value, so duplicate colors would both show as chosen.
                if (selectedColor == color) {
                    holder.chooseView.setBackgroundResource(com.valmenix.module_base.R.drawable.base_shape_color_choose)
                } else {
                    holder.chooseView.setBackgroundResource(com.valmenix.module_base.R.drawable.base_shape_color_show)
                }
            }
        }

        override fun getItemCount(): Int {
            // Fixed at six, which is the length of the array that initColors builds.
            return 6
        }

        inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val colorImage: ImageView
            var chooseView: View

            init {
                colorImage = itemView.findViewById(com.valmenix.module_base.R.id.iv_view)
                chooseView = itemView.findViewById(com.valmenix.module_base.R.id.chooseView)
            }
        }
    }

    /**
     * Uses a linear search. For example, a color equal to mColors[3] gives index 3 and hides
     * chooseView, while an unlisted color leaves index at -1 and shows it. In both cases the
     * adapter's selection is set and every row is rebound.
     */
    fun setCurrentColor(currentColor: Int) {
        var index = -1
        for (i in mColors!!.indices) {
            if (currentColor == mColors!![i]) {
                index = i
                break
            }
        }
        if (index == -1) {
            chooseView.setVisibility(View.VISIBLE)
        } else {
            chooseView.setVisibility(View.GONE)
        }
        adapter?.selectedColor = currentColor
        adapter?.notifyDataSetChanged()
    }

    fun selectColor(colorId: Int) {
        // Alias that delegates to setCurrentColor.
        setCurrentColor(colorId)
    }

    fun setIClickCallBack(mIClickCallBack: IClickCallBack?) {
        clickCallBack = mIClickCallBack
    }

    companion object {
        const val TAG: String = "ColorSelecrView"
    }
}
