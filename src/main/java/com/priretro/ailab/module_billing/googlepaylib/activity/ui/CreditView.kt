/*
 * Shows the user's credit balance. It inflates its layout, then immediately loads the first credit
 * record from the local database on the IO dispatcher. The count is written to the text view on
 * the main thread, with "0" shown when no record exists.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.database.AppDatabases
import com.priretro.ailab.module_billing.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The lookup is lazy, so it first runs on the main thread after init has inflated the layout.
     */
    private val tvCredit by lazy {
        findViewById<TextView>(R.id.tvCredit)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_credit_num_layout, this, true)
        getFirstCreditInfo()
    }

     /**
      * Callers can call this again to refresh the balance; each call launches its own coroutine in
      * a new scope.
      */
     fun getFirstCreditInfo() {
        CoroutineScope(Dispatchers.IO).launch {
            val info =  AppDatabases.getCreditDatabase().creditInfoDao().getFirstCreditInfo()
            withContext(Dispatchers.Main) {
                tvCredit.text = info?.creditCount?.toString() ?: "0"
            }
        }
    }

}
