package com.allalix.hfs.utils.extensions

import android.view.View

/** Runs action when the view is tapped. */
fun View.onClick(action: () -> Unit) = setOnClickListener { action() }
