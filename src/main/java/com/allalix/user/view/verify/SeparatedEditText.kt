/*
 * Six-character code input: a LengthFilter caps the text, and a TextWatcher forwards each change
 * to the one listener set by setTextChangedListener.
 */
package com.allalix.user.view.verify

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An input for a code of a fixed number of cells (6): reports every change, and the whole code
 * once every cell is filled.
 */
class SeparatedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface TextChangedListener {
        fun onTextChanged(sequence: CharSequence?)
        fun onTextCompleted(sequence: CharSequence?)
    }

    private val maxLength = 6
    private var listener: TextChangedListener? = null

    init {
        // Assigning filters replaces any set earlier, such as a maxLength from XML.
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Changes made before a listener is set are not reported; replacing a character
                // while full fires onTextCompleted again.
                listener?.onTextChanged(s)
                // With 6 characters entered the code is complete; deleting one down to 5 reports
                // only onTextChanged.
                if (s != null && s.length == maxLength) listener?.onTextCompleted(s)
            }
        })
    }

    fun setTextChangedListener(listener: TextChangedListener) {
        this.listener = listener
    }
}
