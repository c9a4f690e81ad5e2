/*
 * Lists the user's receiving accounts, plus a trailing row for adding one, and deletes an account
 * once the user's identity is checked. Tapping a delete icon starts verification and records the
 * chosen account: a biometric prompt when the FINGER_STATE preference is on, otherwise a PIN
 * dialog. The adapter listens for both. onSuccess uses the stored PIN as the token, onResult uses
 * the MD5 hex of the entered text, and onFailed falls back to the PIN dialog. sendDeleteRequest
 * then posts a signed JSON request, and a response code of 1 removes the matching entry from the
 * local list. Row taps are handed to the external callback.
 */
package com.app.mixpay.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.ReceiveAccountBean;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.listener.VerifyListener;
import com.app.mixpay.ui.ReceiveTypeAddActivity;
import com.app.mixpay.utils.AesUtil;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.KeyStoreCipher;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.view.PinDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReceiveAccountAdapter extends RecyclerView.Adapter<ReceiveAccountAdapter.AccountViewHolder> implements ResultCallback, VerifyListener {

    private Activity activity;
    /**
     * Receives either the tapped account bean or the Double 1.2 for the add row; when null, only
     * the add row reacts, by launching the add screen.
     */
    private ResultCallback<Object> callback;
    private List<ReceiveAccountBean> accounts;
    /**
     * Used only by the fingerprint-dialog path below Android P; set it through setFragmentManager
     * before that path can run.
     */
    private FragmentManager fragmentManager;
    /**
     * Set when a delete icon is tapped, read by sendDeleteRequest and removeAccount, and cleared
     * after a local removal.
     */
    private ReceiveAccountBean selectedAccount;
    /**
     * Credential sent with the delete request; its form depends on which verification path filled
     * it.
     */
    private String token;

    public ReceiveAccountAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (accounts != null) {
            size = accounts.size();
        }
        // Always one more than the number of accounts, so the add row appears even before any list
        // is set.
        return size + 1;
    }

    //验证之后的回调
    @Override
    public void onResult(Object result) {
        if (result instanceof String) {
            // Only a String result starts deletion; the entered text is sent as its MD5 hex
            // digest, not as typed.
            token = Md5Util.md5Hex((String) result);
            sendDeleteRequest();
        }
    }

    //指纹验证成功
    @Override
    public void onSuccess() {
        // Unlike onResult, this path applies no hashing and sends the stored "PIN" value
        // unchanged.
        token = PrefsHelper.getInstance().getString("PIN");
        sendDeleteRequest();
    }

    private void removeAccount() {
        // A match needs both the account number and the account name to be equal. Only the first
        // match is removed, and the removal happens in the list passed to setAccounts, since that
        // list is stored by reference.
        for (int i = 0; i < accounts.size(); i++) {
            ReceiveAccountBean bean = accounts.get(i);
            if (TextUtils.equals(selectedAccount.getAccountno(), bean.getAccountno()) &&
                    TextUtils.equals(selectedAccount.getAccountname(), bean.getAccountname())) {
                accounts.remove(i);
                selectedAccount = null;
                break;
            }
        }
        // The success toast and the refresh run even when no entry matched.
        ToastUtils.showShortSafe(R.string.Delete_success);
        notifyDataSetChanged();
    }

    private void verifyIdentity() {
        // Defaults to false when the preference was never written, so the PIN dialog is the
        // fallback.
        boolean fingerState = PrefsHelper.getInstance().getBoolean("FINGER_STATE", false);
        if (fingerState) {
            showBiometricPrompt();
        } else {
            PinDialog pinDialog = new PinDialog(activity, this);
            pinDialog.show();
        }
    }

    private void showBiometricPrompt() {
        // API 28 and up use the system biometric prompt; older versions show a fingerprint dialog
        // fragment set up with a cipher from KeyStoreCipher.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            BiometricPromptHelper promptHelper = new BiometricPromptHelper(activity);
            promptHelper.setListener(this);
            promptHelper.showPrompt();
        } else {
            FingerprintDialog dialog = new FingerprintDialog();
            dialog.setCipher(KeyStoreCipher.getCipher());
            dialog.setListener(this);
            //显示指纹对话框
            dialog.show(fragmentManager, "");
        }
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Accounts and the add row share one layout; onBindViewHolder decides what each row shows.
        View root = LayoutInflater.from(activity).inflate(R.layout.adapter_receive_otc, null);
        return new AccountViewHolder(root);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setAccounts(List<ReceiveAccountBean> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    public void setCallback(ResultCallback<Object> callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        final Resources resources = activity.getResources();
        // Positions below the list size are accounts; the last position is the add row, which
        // hides its delete icon.
        if (accounts != null && position < accounts.size()) {
            ReceiveAccountBean bean = accounts.get(position);
            int payment = bean.getPayment();
            // Payment type 1 gets a fixed icon and a localized title; any other type shows the
            // bank name with no icon. Clearing the drawable stops a recycled holder from keeping
            // the previous row's icon.
            if (payment == 1) {
                holder.icon.setImageResource(R.mipmap.zfb);
                holder.title.setText(activity.getString(R.string.alipay));
            } else {
                holder.icon.setImageDrawable(null);
                holder.title.setText(bean.getBankname());
            }
            // Both branches set a title color, content text and delete visibility, so a recycled
            // holder never keeps values from the other row kind.
            holder.title.setTextColor(resources.getColor(R.color.text_color_ly));
            // The account number is shown through maskAccount, not in full.
            holder.content.setText(CoinUtils.maskAccount(bean.getAccountno()));
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setImageResource(R.mipmap.otc_add);
            holder.title.setText(activity.getString(R.string.Add_receive_type));
            holder.content.setText("");
            holder.title.setTextColor(resources.getColor(R.color.text_gray_color_ly));
            holder.delete.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same position test as in binding decides whether the tap means an account or
                // the add row.
                if (accounts != null && position < accounts.size()) {
                    //点击的是收款账号
                    if (callback != null) {
                        ReceiveAccountBean receiveAccountBean = accounts.get(position);
                        callback.onResult(receiveAccountBean);
                    }
                } else {
                    //添加收款账号
                    if (callback != null) {
                        // The callback receives the Double 1.2 before the add screen is launched.
                        callback.onResult(1.2);
                    }
                    Intent intent = new Intent(activity, ReceiveTypeAddActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyIdentity();
                // Assigned just after verification starts; sendDeleteRequest reads it only when a
                // result comes back through onResult or onSuccess.
                selectedAccount = accounts.get(position);
            }
        });
    }

    /**
     * Holds the four views of one row; the delete icon is shown only for account rows.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon, delete;
        private TextView title, content;

        public AccountViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.adapter_receive_otc_img);
            title = view.findViewById(R.id.adapter_receive_otc_title);
            content = view.findViewById(R.id.adapter_receive_otc_content);
            delete = view.findViewById(R.id.adapter_receive_otc_delete);
        }
    }

    private void sendDeleteRequest() {
        // The account number, name and bank name are each passed through AesUtil.encryptBase64
        // before being sent.
        String encryptAccount = AesUtil.encryptBase64(selectedAccount.getAccountno());
        String encryptName = AesUtil.encryptBase64(selectedAccount.getAccountname());
        String encryptBank = AesUtil.encryptBase64(selectedAccount.getBankname());
        String phone = PrefsHelper.getInstance().getString("PHONE");
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("payment", selectedAccount.getPayment());
        params.put("accountno", encryptAccount);
        params.put("accountname", encryptName);
        params.put("bankname", encryptBank);
        params.put("phone", phone);
        params.put("token", token);
        params.put("action", "0");
        params.put("captcha", "");
        params.put("status", 1);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String signParams = AppSignUtil.buildSignedQuery(params);
        // getBytes uses the platform default charset, which on Android is UTF-8.
        String dataSign = AppSignUtil.signData(signParams.getBytes());
        // The sign entry is added only after the signature is computed over the other entries, so
        // it is not part of the signed text.
        params.put("sign", dataSign);
        // JSONObject keeps the map's value types, so payment and status go out as JSON numbers and
        // the other entries as strings.
        JSONObject object = new JSONObject(params);
        String json = object.toString();
        String url = "https://backend.example/mixapp/otc/adduseraccount";
        HttpClient.postJsonAsync(url, json, new HttpClient.Callback() {
            @Override
            public void onFailure(okhttp3.Request call, IOException e) {
            }

            @Override
            public void onSuccess(String response) throws Exception {
                LogUtils.logDebug("DeleteAccountRes", response);
                JSONObject jsonObject = new JSONObject(response);
                // A code of 1 removes the entry locally. Any other code shows the server's msgCn
                // text in Chinese locales and msg otherwise. A missing key makes getInt or
                // getString throw JSONException out of this method.
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    removeAccount();
                } else {
                    if (LocaleUtils.isChinese(activity)) {
                        String hint = jsonObject.getString("msgCn");
                        ToastUtils.showShort(hint);
                    } else {
                        String hint = jsonObject.getString("msg");
                        ToastUtils.showShort(hint);
                    }
                }
            }
        });
    }

    @Override
    public void onFailed(String msg) {
        // A failed biometric check falls back to PIN entry, again with this adapter as the
        // listener.
        PinDialog pinDialog = new PinDialog(activity, this);
        pinDialog.show();
    }
}
