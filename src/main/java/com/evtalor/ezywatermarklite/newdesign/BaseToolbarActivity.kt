/*
 * Wraps each screen's content in a shared toolbar layout that holds a title and start and end
 * button containers. A subclass calls setContentView first: it inflates the toolbar, stores its
 * views and inserts the content. Only after that may it set a title or add buttons, because those
 * fields are lateinit and throw until that call has run.
 */
package com.evtalor.ezywatermarklite.newdesign

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evtalor.ezywatermark.R
import com.evtalor.ezywatermarklite.Utils.CommonMethods

abstract class BaseToolbarActivity: BaseActivity(){

    private lateinit var titleView: TextView

    private lateinit var startButtonsContainer: ViewGroup
    private lateinit var endButtonsContainer: ViewGroup


    /**
     * Assigning the title property lands in the CharSequence override below, so both overloads end
     * in titleView.
     */
    override fun setTitle(titleId: Int) {
        title = getString(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    override fun setContentView(layoutResID: Int) {
        // The layout is inflated without a parent and handed to the View overload, so both entry
        // points share one wrapping path.
        val restOfTheView = View.inflate(this, layoutResID, null)
        setContentView(restOfTheView)
    }

    override fun setContentView(restOfTheView: View) {
        CommonMethods.updateAppLanguage(this)
        val viewWithToolbar = View.inflate(this, R.layout.activity_toolbar, null)
        titleView = viewWithToolbar.findViewById(R.id.titleView)

        val font: Typeface = Typeface.createFromAsset(assets, "fonts/HelveticaNeueLTPro-ThEx.otf")

        titleView.typeface = font
        titleView.setTextColor(resources.getColor(R.color.black))
        startButtonsContainer = viewWithToolbar.findViewById(R.id.startButtonsContainer)
        endButtonsContainer = viewWithToolbar.findViewById(R.id.endButtonsContainer)
        val rootView = viewWithToolbar.findViewById<ViewGroup>(R.id.rootView)
        // Index 1 puts the content right after rootView's first child. rootView must already have
        // at least one child, or addView throws.
        rootView.addView(restOfTheView, 1, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ))

        super.setContentView(viewWithToolbar)
    }

    protected fun addButtonToStart(view: View) {
        startButtonsContainer.addView(view)
    }

    protected fun addButtonToEnd(view: View) {
        endButtonsContainer.addView(view)
    }

    protected fun createImageButtonForToolbar(drawableId: Int, sizeOfIconInDp: Float = 17f, toBeAddedToStart: Boolean = true,
            clickListener: (() -> Unit)?): ImageView {
        return ImageView(this).apply {
            // Width and height share one value, and the 5dp padding comes out of it. With the
            // default 17dp, 10dp per axis goes to padding, leaving about 7dp for the drawable.
            val iconHeight = CommonMethods.convertDipToPixels(sizeOfIconInDp, activity).toInt()
            layoutParams = LinearLayout.LayoutParams(iconHeight, iconHeight)
            val padding = CommonMethods.convertDipToPixels(5f, activity).toInt()
            setPadding(padding, padding, padding, padding)
            // MULTIPLY with opaque black turns every visible pixel black and keeps the drawable's
            // alpha.
            setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.MULTIPLY)
            setImageResource(drawableId)
            clickListener?.let { listener -> setOnClickListener { listener() } }
            // The scaled icon is aligned to the start or end edge of its box, to match the
            // container it goes into.
            this.scaleType = if(toBeAddedToStart) ImageView.ScaleType.FIT_START else ImageView.ScaleType.FIT_END
        }
    }

}
