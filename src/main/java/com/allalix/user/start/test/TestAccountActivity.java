/*
 * Shows a list of ready-made login accounts with their passwords, filtered as the user types, and
 * hands the tapped one back to the caller. The caller's EXTRA_IS_RELEASE flag picks which set is
 * loaded from AccountFactory. The choice is returned in a result Intent under EXTRA_CUR_ACCOUNT
 * with RESULT_OK, and the screen then closes.
 */
package com.allalix.user.start.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.base.BaseRecyclerAdapter;
import com.allalix.user.R;
import com.allalix.user.start.test.AccountFactory.Account;
import com.allalix.yxdnaui.YxTitleBar1b;

import java.util.ArrayList;
import java.util.List;

public class TestAccountActivity extends BaseActivity {

    /**
     * Read with a default of false, so a caller that omits it gets the test list.
     */
    public static final String EXTRA_IS_RELEASE = "isRelease";
    public static final String EXTRA_CUR_ACCOUNT = "curAccount";
    private RecyclerView recyclerView;
    private AccountAdapter adapter;
    private List<Account> accounts=new ArrayList<>();
    private boolean isRelease;
    private EditText searchEdit;
    /**
     * Scratch list for search hits, reused across searches: it is cleared before each new search
     * rather than replaced.
     */
    private List<Account> filteredAccounts = new ArrayList<>();

    private void initViews() {
        YxTitleBar1b titleBar1b = findViewById(R.id.title);
        recyclerView = findViewById(R.id.rv);
        searchEdit = findViewById(R.id.et_search);
        adapter = new AccountAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        isRelease = getIntent().getBooleanExtra(EXTRA_IS_RELEASE, false);
        if (isRelease) {
            // Release mode builds its accounts through createAccounts, while test mode takes a
            // ready list; the title text is set to match each case.
            accounts = AccountFactory.getInstance().createAccounts(isRelease);
            titleBar1b.getTitleView().setText("正式环境账号");
        } else {
            accounts = AccountFactory.getInstance().getTestAccountList();
            titleBar1b.getTitleView().setText("测试环境账号");
        }
        adapter.setData(accounts);
        // Filter the list by account name as the user types
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so input made only of spaces counts as empty and restores the full
                // list.
                String keyWord = s.toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    adapter.setData(accounts);
                } else {
                    filteredAccounts.clear();
                    for (Account account : accounts) {
                        // Plain case-sensitive substring test on the account name: keyword 13
                        // keeps 13800 and 01300 but drops 31.
                        if (account.getAccount().contains(keyWord)) {
                            filteredAccounts.add(account);
                        }
                    }
                    adapter.setData(filteredAccounts);
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_account);

        // initViews must run first, because it creates the adapter that the click listener is
        // attached to.
        initViews();
        adapter.setOnItemClickListener((view, position) -> {
            // Looked up through the adapter rather than the accounts field, since the visible rows
            // may be a filtered subset.
            Account account = adapter.getItem(position);
            Intent intent = new Intent();
            // putExtra accepts the Account directly, so its type must be Parcelable or
            // Serializable.
            intent.putExtra(EXTRA_CUR_ACCOUNT, account);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    class AccountAdapter extends BaseRecyclerAdapter<Account, AccountAdapter.AccountViewHolder> {

        public AccountAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Each row shows the account and password on one line, separated by five tab
            // characters.
            holder.accountText.setText("账号：" + data.get(position).getAccount() + "\t\t\t\t\t密码：" + data.get(position).getPwd());
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            return new AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_test_account, parent, false));
        }

        class AccountViewHolder extends RecyclerView.ViewHolder {

            private TextView accountText;

            public AccountViewHolder(View itemView) {
                super(itemView);
                accountText = itemView.findViewById(R.id.tv);
            }
        }

    }
}
