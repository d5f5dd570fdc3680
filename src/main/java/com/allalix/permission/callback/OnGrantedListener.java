/*
 * Callback run when the requested permissions are granted.
 */
package com.allalix.permission.callback;

/**
 * Told when the permissions asked for are granted.
 */
public interface OnGrantedListener {
    void onGranted();
}
