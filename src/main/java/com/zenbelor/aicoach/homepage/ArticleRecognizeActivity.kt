/*
 * Reuses WebViewActivity and only supplies its address, read from the recognize_url_key extra;
 * with no extra the address is null.
 */
package com.zenbelor.aicoach.homepage

import com.alibaba.android.arouter.facade.annotation.Route
import com.allalix.hfs.h5.WebViewActivity

/**
 * The photo recognition page: the H5 page given as recognize_url_key.
 */
@Route(path = "/app/ArticleRecognizeActivity")
class ArticleRecognizeActivity : WebViewActivity() {
    override fun getUrl(): String? = intent.getStringExtra("recognize_url_key")
}
