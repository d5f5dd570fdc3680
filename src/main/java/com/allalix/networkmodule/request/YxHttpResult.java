/*
 * Holds one decoded server reply (its code, message and typed data), tells success apart from
 * success that also carries non-null data, and can toast the message.
 */
package com.allalix.networkmodule.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The server's envelope: code 0 is success, msg tells the user what went wrong.
 */
public class YxHttpResult<T> {
    /**
     * Starts at -1, so a reply whose code is never set counts as a failure in both isSuccess and
     * haveData.
     */
    private int code = -1;
    private String msg;
    private T data;

    public YxHttpResult() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean haveData() {
        return isSuccess() && data != null;
    }

    public void showMessage(Context context) {
        // A null context or an empty message shows nothing.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
