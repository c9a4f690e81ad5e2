/*
 * Collects a delivery address, contact phone and recipient name for a card application and submits
 * them. onCreateView binds views, pre-fills the fields from the address stored for the user's
 * phone, prepares a province/city/district picker and wires the click and text listeners. Submit
 * runs validateInput first, and the form is posted only if every check passes. A success code then
 * hands control to the host's pay step when the host is ApplyAndPayActivity.
 */
package com.app.mixpay.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.mixpay.R;
import com.app.mixpay.dialog.ContactMethodPopup;
import com.app.mixpay.ui.ApplyAndPayActivity;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;

import okhttp3.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyContactFragment extends BaseFragment implements View.OnClickListener {
    private EditText addressDetail;
    private EditText contactPhone;
    private EditText recipient;
    private TextView submitButton;
    private TextView provinceView;

    private ContactMethodPopup addressInfo;
    private com.lljjcoder.citypickerview.widget.CityPicker cityPicker;
    private LoadingDialog loadingDialog;

    private void initData() {
        loadingDialog = new LoadingDialog(getActivity());
        loadSavedAddress();
        initCityPicker();
        UserInfoUploader.getInstance().uploadInfo("application card");
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        provinceView.setOnClickListener(this);
        addressDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Caps the detail field at 60 characters by truncating it and moving the cursor to the
            // end. The setText call re-enters this watcher, but the text is then exactly 60 long,
            // so the recursion stops.
            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                if (value != null && value.length() > 60) {
                    addressDetail.setText(value.substring(0, 60));
                    addressDetail.setSelection(60);
                }
            }
        });
    }

    /**
     * Shows the loading dialog, which both reply paths dismiss, then sends the picked region, the
     * detail, the contact phone and the recipient along with the stored phone. The keys
     * contractPhone and addressee are the same ones loadSavedAddress reads back.
     */
    private void submitApplication() {
        loadingDialog.show();
        String phone = PrefsHelper.getInstance().getString("PHONE");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("address", provinceView.getText().toString());
            jsonObject.put("addressDetail", addressDetail.getText().toString());
            jsonObject.put("contractPhone", contactPhone.getText().toString());
            jsonObject.put("addressee", recipient.getText().toString());
            jsonObject.put("btype", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postJsonAsync("https://service.example/mixapp/offchain/card/applyCard", jsonObject.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                // Code 1 means accepted. Any other code shows the server's msgCn text when the app
                // locale is Chinese, and msg otherwise.
                if (code == 1) {
                    if (getActivity() instanceof ApplyAndPayActivity) {
                        ((ApplyAndPayActivity) getActivity()).showPayNow();
                    }
                } else {
                    ToastUtils.showShort(jsonObject.getString(LocaleUtils.isChinese(getActivity()) ? "msgCn" : "msg"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.identify_contact_address_province:
                cityPicker.show();
                break;
            case R.id.identify_contact_address_submit:
                // Validation runs before the loading dialog appears, so a rejected form shows only
                // its toast.
                if (validateInput()) {
                    submitApplication();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_identify_contact, null);
        bindViews(view);
        initData();
        bindListeners();
        return view;
    }

    private void bindViews(View view) {
        addressDetail = view.findViewById(R.id.identify_contact_address_et);
        contactPhone = view.findViewById(R.id.identify_contact_phone_et);
        recipient = view.findViewById(R.id.identify_contact_recipient_et);
        submitButton = view.findViewById(R.id.identify_contact_address_submit);
        provinceView = view.findViewById(R.id.identify_contact_address_province);
    }

    /**
     * Checks run in field order and stop at the first failure, each with its own toast. The region
     * and detail lengths are combined and must fall between 10 and 60: a 6-character region with a
     * 3-character detail (9) is rejected, while a 4-character detail (10) passes. The phone must
     * be non-empty and at most 20 characters; the recipient must be 2 to 20.
     */
    private boolean validateInput() {

        String province = provinceView.getText().toString();
        if (TextUtils.isEmpty(province)) {
            ToastUtils.showShortSafe(R.string.Choose_province);
            return false;
        }

        String detail = addressDetail.getText().toString();
        if (TextUtils.isEmpty(detail)) {
            ToastUtils.showShortSafe(R.string.Please_input_receiving_address);
            return false;
        }

        int total = province.length() + detail.length();
        if (total < 10 || total > 60) {
            ToastUtils.showShortSafe(R.string.receiving_address_limited);
            return false;
        }

        String phone = contactPhone.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() > 20) {
            ToastUtils.showShortSafe(R.string.Please_input_phone_number);
            return false;
        }

        String name = recipient.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortSafe(R.string.Please_input_recipient);
            return false;
        }

        if (name.length() < 2 || name.length() > 20) {
            ToastUtils.showShortSafe(R.string.recipient_limited);
            return false;
        }
        return true;
    }

    private void loadSavedAddress() {
        String phone = PrefsHelper.getInstance().getString("PHONE");
        // Pre-fills the form with the address saved for this phone, and a failed request leaves
        // the fields unchanged. Fields are set in order, so a reply missing one key stops at that
        // field and leaves the later ones unchanged.
        HttpClient.get(String.format("https://service.example/mixapp/offchain/card/getAddress?phone=%s&btype=1", Uri.encode(phone)), new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                provinceView.setText(data.getString("address"));
                addressDetail.setText(data.getString("addressDetail"));
                contactPhone.setText(data.getString("contractPhone"));
                recipient.setText(data.getString("addressee"));
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    /**
     * Builds the picker once, with a preset province, city and district selection. Only the
     * province wheel wraps around, and seven rows are visible.
     */
    public void initCityPicker() {

        cityPicker = new com.lljjcoder.citypickerview.widget.CityPicker.Builder(getActivity())
                .textSize(20)
                .title(getString(R.string.Choose_province))
                .backgroundPop(0xa0000000)
                .titleBackgroundColor("#FE7B32")
                .titleTextColor("#ffffff")
                .confirTextColor("#ffffff")
                .cancelTextColor("#ffffff")
                .province("北京市")
                .city("北京市")
                .district("海淀区")
                .textColor(Color.parseColor("#1D395F"))
                .provinceCyclic(true).cityCyclic(false)
                .districtCyclic(false).visibleItemsCount(7)
                .itemPadding(15).onlyShowProvinceAndCity(false)
                .build();

        cityPicker.setOnCityItemClickListener(new com.lljjcoder.citypickerview.widget.CityPicker.OnCityItemClickListener() {

            @Override
            public void onSelected(String... cityInfo) {
                // cityInfo holds province, city, district and postal code in that order. The first
                // three are joined without separators into the region field, and that text counts
                // toward validateInput's 10 to 60 combined limit.
                String province = cityInfo[0];
                String city = cityInfo[1];
                String district = cityInfo[2];
                String postCode = cityInfo[3];
                provinceView.setText(province + city + district);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
