/*
 * Lets the user pick a bank from a list fetched over HTTP, narrow that list by keyword, or type a
 * bank name by hand, and returns the chosen name to the caller. onCreate binds the views, and
 * initData then creates the loading dialog, the adapter and filteredList before it starts the
 * request. Listeners are attached only after that. The activity is passed to BankChooseAdapter,
 * and onResult accepts either a BankBean or a typed String. It sends back the bank name under
 * "NEWS_ID" with result code 1 and then finishes.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.TypeReference;
import com.app.mixpay.R;
import com.app.mixpay.adapter.BankChooseAdapter;
import com.app.mixpay.beans.BankBean;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.view.LoadingDialog;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BankChooseActivity extends AllBaseActivity implements View.OnClickListener, ResultCallback<Object> {
    private ImageView backImage;
    private TextView titleText;
    private EditText searchEdit;
    private TextView searchText;
    private TextView inputButton;
    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    /**
     * This holds the full server list. It is replaced as a whole on a successful load, and
     * filterBanks never changes it.
     */
    private List<BankBean> bankList = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private LinearLayout noDataLayout;
    private BankChooseAdapter bankAdapter;
    /**
     * This is the list currently shown after a search. It is cleared and refilled in place on each
     * search.
     */
    private List<BankBean> filteredList;

    private LinearLayout inputLayout;
    private EditText bankEdit;
    private TextView sureText;

    /**
     * Matching is a case-sensitive substring test on the local name or the English name. An empty
     * keyword is contained in every string, so it brings back every bank. For example, the keyword
     * "Bank" matches "City Bank" but not "city bank".
     */
    private void filterBanks(String keyword) {
        filteredList.clear();
        for (int i = 0; i < bankList.size(); i++) {
            BankBean bank = bankList.get(i);
            if (bank.getBankname().contains(keyword) || bank.getBanknameEn().contains(keyword)) {
                filteredList.add(bank);
            }
        }
        // The no-data view is shown only when the search leaves zero matches.
        if (filteredList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
        bankAdapter.setItems(filteredList);
    }

    private void loadBanks() {
        HttpClient.get("https://api.example/mixapp/pay/powercharge/getbanklist", new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                // On failure the dialog is dismissed and the lists stay empty, so the screen shows
                // no banks.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String responseData) throws Exception {
                loadingDialog.dismiss();
                BaseBean<BankBean> base = JsonUtils.parseType(responseData, new TypeReference<BaseBean<BankBean>>() {});
                bankList = base.getData();
                // filteredList starts as a copy of the full list, which is why initData creates it
                // before loadBanks is called.
                filteredList.addAll(bankList);
                bankAdapter.setItems(bankList);
            }
        });
    }

    private void initData() {
        sureText.setSelected(true);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        bankAdapter = new BankChooseAdapter(this);
        recyclerView.setAdapter(bankAdapter);
        // This must exist before loadBanks runs, because onSuccess adds to it.
        filteredList = new ArrayList<>();

        loadBanks();
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        sureText.setOnClickListener(this);
        searchText.setOnClickListener(this);
        inputButton.setOnClickListener(this);
    }

    private void initViews() {
        backImage = findViewById(R.id.activity_bank_choose_back_img);
        titleText = findViewById(R.id.activity_bank_choose_title);
        rootLayout = findViewById(R.id.activity_bank_choose_rl);
        searchEdit = findViewById(R.id.activity_bank_choose_edit);
        searchText = findViewById(R.id.activity_bank_choose_search_tv);
        inputButton = findViewById(R.id.activity_bank_choose_input_bt);
        recyclerView = findViewById(R.id.activity_bank_choose_recycler);
        inputLayout = findViewById(R.id.activity_bank_choose_input_ll);
        bankEdit = findViewById(R.id.activity_bank_choose_bank_et);
        sureText = findViewById(R.id.activity_bank_choose_sure_tv);
        noDataLayout = findViewById(R.id.activity_bank_choose_no_data_rl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_bank_choose_back_img:
                finish();
                break;
            case R.id.activity_bank_choose_search_tv:// 搜索
                filterBanks(searchEdit.getText().toString());
                break;
            case R.id.activity_bank_choose_input_bt:// 输入
                // This hides the list area and shows the manual entry form in its place.
                rootLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.activity_bank_choose_sure_tv:// 确定
                // The typed name is trimmed and returned as a String. Submitting a blank field
                // returns "".
                onResult(bankEdit.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_choose);
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void onResult(Object choice) {
        // This defaults to "", so a null choice or one of any other type returns an empty bank
        // name.
        String bank = "";
        if (choice instanceof String) {
            bank = (String) choice;
        } else if (choice instanceof BankBean) {
            bank = ((BankBean) choice).getBankname();
        }
        Intent intent = new Intent();
        intent.putExtra("NEWS_ID", bank);
        // Result code 1 is the only code this activity sets, and callers read the name from the
        // "NEWS_ID" extra.
        setResult(1, intent);
        finish();
    }
}
