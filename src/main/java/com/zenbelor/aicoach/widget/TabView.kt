/*
 * Shows a text tab with its icon above the label, and switches both the icon and the text color
 * between a normal look and a selected look. The init block reads the icon size, spacing, text
 * size, label, both icons and both colors from the TabView styleable attributes. Where an
 * attribute is missing it falls back to 24dp icons, 4dp padding, 12sp text and two fixed colors,
 * then applies the unselected look. setTabSelected is the single place that swaps the icon and the
 * color, so the fields read at construction must be set before it first runs.
 */
package com.zenbelor.aicoach.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.zenbelor.aicoach.R

class TabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var normalIcon: Drawable? = null
    private var selectedIcon: Drawable? = null
    private var normalColor: Int = 0
    private var selectedColor: Int = 0
    private var iconWidth: Int = 0
    private var iconHeight: Int = 0
    /**
     * This is kept apart from the view's built-in selected state, and only setTabSelected changes
     * it.
     */
    private var tabSelected: Boolean = false

    init {
        // 设置居中对齐
        gravity = android.view.Gravity.CENTER

        // 读取XML属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView)
        // Dimension defaults are converted at runtime, so on a screen with density 2.0 the 24dp
        // fallback becomes 48 px.
        iconWidth = typedArray.getDimensionPixelSize(
            R.styleable.TabView_iconWidth,
            dpToPx(24f)
        )
        iconHeight = typedArray.getDimensionPixelSize(
            R.styleable.TabView_iconHeight,
            dpToPx(24f)
        )
        val iconMargin = typedArray.getDimensionPixelSize(
            R.styleable.TabView_tabMargin,
            dpToPx(4f)
        )
        val textSize = typedArray.getDimension(
            R.styleable.TabView_textSize,
            spToPx(12f).toFloat()
        )
        val initialText = typedArray.getString(R.styleable.TabView_tabText) ?: ""
        normalIcon = typedArray.getDrawable(R.styleable.TabView_iconNormal)
        selectedIcon = typedArray.getDrawable(R.styleable.TabView_iconSelected)
        normalColor = typedArray.getColor(
            R.styleable.TabView_textColorNormal,
            0xFF333333.toInt()
        )
        selectedColor = typedArray.getColor(
            R.styleable.TabView_textColorSelected,
            0xFFFF8000.toInt()
        )
        typedArray.recycle()

        // 应用属性
        text = initialText
        // getDimension already returned pixels, so the size is set in px to avoid scaling it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        compoundDrawablePadding = iconMargin
        
        // 初始状态为未选中
        setTabSelected(false)

        // 设置可点击
        isClickable = true
        isFocusable = true
    }

    /**
     * toInt drops the fraction, so at density 2.625 the 4dp fallback becomes 10 px, not 11.
     */
    private fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }

    private fun spToPx(sp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * 设置选中状态
     */
    fun setTabSelected(selected: Boolean) {
        this.tabSelected = selected
        
        // If the chosen icon is null, the compound drawables are left as they were, so the
        // previous state's icon stays on screen.
        val drawable = if (selected) {
            selectedIcon
        } else {
            normalIcon
        }
        
        // 设置drawable大小并应用到TextView
        drawable?.let {
            // 设置drawable大小
            it.setBounds(0, 0, iconWidth, iconHeight)
            
            // 将drawable设置到TextView的顶部位置
            setCompoundDrawables(null, it, null, null)
        }
        
        // 设置文本颜色
        setTextColor(if (selected) selectedColor else normalColor)
    }
    
    /**
     * 获取选中状态
     */
    fun isTabSelected(): Boolean = tabSelected
    
    /**
     * 设置标签文本
     */
    fun setTabText(text: String) {
        // Changing the label leaves the icon, the color and tabSelected unchanged.
        this.text = text
    }
    
    /**
     * 获取标签文本
     */
    fun getTabText(): String = text.toString()
}
