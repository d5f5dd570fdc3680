/*
 * Screen for the balance and account cancellation. onCreate requests the balance; the dialog's
 * confirm button starts presenter.checkAccount, whose onCheckSuccess sends the cancel request, and
 * onCancelSuccess logs the user out.
 */
package com.allalix.user.set.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.allalix.hfs.HfsApp;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.user.R;
import com.allalix.user.UserTask;
import com.allalix.user.set.presenter.AccountContract;
import com.allalix.user.set.presenter.CancelAccountPresenter;
import com.allalix.yxdnaui.AfdDialogsKt;
import com.allalix.yxrequest.payments.entity.AccountBalance;
import com.allalix.yxrequest.userRegister.request.CancelAccountReq;

import java.util.Locale;

import kotlin.Unit;

/**
 * Account and safety: the account's balance, and abolishing the account (the binding is cancelled
 * first, then the account is abolished and the user logged out).
 */
public class AccountAndSafeActivity extends BaseActivity implements AccountContract.CancelAccountView {
    private CancelAccountPresenter presenter;
    private TextView balanceView;
    /**
     * Empty until the balance arrives, so a dialog opened earlier or after a balance error names
     * no amounts.
     */
    private String balanceText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        balanceView = findViewById(R.id.tvBalance);
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        presenter = new CancelAccountPresenter(this, new UserTask());
        findViewById(R.id.btnCancelAccount).setOnClickListener(v -> AfdDialogsKt.dialog2a(this, dialog -> {
            dialog.setDialogTitle("注销账号");
            dialog.setContent("注销后账号信息将无法恢复，" + balanceText + "将一并清空");
            dialog.positiveButton("确定注销", true, d -> {
                // The dialog lambdas return Unit.INSTANCE because they are Kotlin functions called
                // from Java.
                presenter.checkAccount();
                return Unit.INSTANCE;
            });
            dialog.negativeButton("取消", true, d -> Unit.INSTANCE);
            return Unit.INSTANCE;
        }).show());
        presenter.loadAccountBalance();
    }

    @Override
    public void showBalance(AccountBalance balance) {
        // Locale.ROOT keeps the decimal point a dot; a balance of 12.5 with 3 coins gives
        // "账户余额12.50元、学习币3个".
        balanceText = String.format(Locale.ROOT, "账户余额%.2f元、学习币%d个", balance.getBalance(), balance.getStudyCoin());
        balanceView.setText(balanceText);
    }

    @Override
    public void showBalanceError(String message) {
        // The error message replaces the balance line, while balanceText stays as it was.
        balanceView.setText(message);
    }

    @Override
    public void onCheckSuccess() {
        // The cancel request is sent only after the check passes.
        presenter.cancelAccount(new CancelAccountReq("用户申请注销"));
    }

    @Override
    public void onCheckFailed() {
        showToast("账号检测失败，请稍后重试");
    }

    @Override
    public void onCancelSuccess() {
        showToast("账号已注销");
        // Runs only after the server confirmed the cancellation.
        HfsApp.getInstance().getIntentHelp().logoutWithNotice(this, false);
    }
}
