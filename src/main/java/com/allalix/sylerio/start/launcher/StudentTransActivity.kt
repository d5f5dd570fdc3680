/*
 * Deprecated subclass of TransActivity that adds nothing to onCreate. Its only addition is a
 * lazily built id-to-view cache behind getCachedView and clearViewCache.
 */
package com.allalix.sylerio.start.launcher

import android.os.Bundle
import android.view.View
import com.allalix.push.TransActivity
import java.util.HashMap

@Deprecated("use TransActivity")
class StudentTransActivity : TransActivity() {
    // Cache of views already looked up by id
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A cached null looks the same as a miss, so ids with no view are looked up again with
        // findViewById on every call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
