/*
 * Resizes each tab of a Material TabLayout to fit its label. The work is posted so it runs after
 * the views are laid out. For each tab view it reads the private "textView" field by reflection to
 * get the label's width. It then sets the tab width to that width plus a fixed 24 dp, centers the
 * tab and clears its padding. Any failure prints the exception and stops the loop, so tabs already
 * changed stay changed and the rest keep their old layout.
 */
package app.media2

import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.jallarix.support.ktx.DensityUtils
import java.lang.reflect.InvocationTargetException

class TabIndicatorHelper {
    companion object {
        /**
         * 布局完成后通过反射获取每个Tab的文字宽度，并据此调整Tab宽度
         */
        fun equalizeTabs(tabLayout: TabLayout) {
            tabLayout.post {
                try {
                    // Takes the first child of the TabLayout as the tab strip; if it is not a
                    // LinearLayout, the cast throws and no tab is resized.
                    val mTabStrip = tabLayout.getChildAt(0) as LinearLayout
                    for (i in 0..<mTabStrip.childCount) {
                        val childAt = mTabStrip.getChildAt(i)
                        val textViewField =
                            "textView"
                        // getDeclaredField searches only the exact class of the tab view, so a
                        // subclass without its own "textView" field throws NoSuchFieldException
                        // here.
                        val declaredField = childAt
                            .javaClass.getDeclaredField(textViewField)
                        declaredField.isAccessible = true
                        val textView = declaredField.get(childAt) as TextView
                        // 手动测量文字宽度
                        val textWidth = if (textView.width == 0) {
                            // measure(0, 0) passes UNSPECIFIED for both sides, so a label not yet
                            // laid out reports its natural text width.
                            textView.measure(0, 0)
                            textView.measuredWidth
                        } else {
                            textView.width
                        }
                        // 获取原布局参数
                        val layoutParams = childAt.layoutParams as LinearLayout.LayoutParams

                        // 居中
                        layoutParams.gravity = android.view.Gravity.CENTER

                        // 宽度 = 文字宽度 + 额外宽度
                        layoutParams.width = textWidth + DensityUtils.dpToPx((23 + 1))

                        // 清除内边距
                        childAt.setPadding(0, 0, 0, 0)

                        // 应用布局参数并刷新视图
                        childAt.setLayoutParams(layoutParams)
                        childAt.invalidate()
                    }
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
