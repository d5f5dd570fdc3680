/*
 * Takes all WeChat payment-result handling from its base class unchanged.
 */
package com.zenbelor.aicoach.wxapi;

import com.allalix.pay.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
