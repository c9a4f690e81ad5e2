/*
 * Collects a user's identity details for verification and submits them once the pending image
 * uploads have finished. onCreateView binds the views, then initData creates the loading dialog,
 * the pick popup and the form map, fixes the certificate category from the fragment arguments and
 * prefills fields from the server. Country, gender and profession all go through the shared
 * pickPopup, and onResult uses pickType to decide which view and formData key each choice fills.
 * Tapping submit runs validateInput, and then the handler waits on MyApp.uploadStates before
 * submitInfo merges the text fields into formData and passes the JSON to UploadMsgService.
 */
package com.app.mixpay.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.beans.CountryBean;
import com.app.mixpay.dialog.CountryPickPopup;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.receiver.UploadMsgService;
import com.app.mixpay.ui.OrtIdentifyActivity;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.view.LoadingDialog;
import com.lljjcoder.citypickerview.model.CityModel;
import com.lljjcoder.citypickerview.utils.XmlParserHandler;
import com.lljjcoder.citypickerview.widget.CityPicker;

import okhttp3.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable field and as the result callback of the pick
 * popup.
 */
public class IdentifyMsgFragment extends BaseFragment implements View.OnClickListener, ResultCallback<CountryBean> {
    private TextView countryView;
    private TextView certificateTypeView;
    private TextView genderView;
    private TextView professionView;
    private TextView birthdayView;
    private TextView expirationStartView;
    private TextView expirationEndView;
    private EditText certificateEdit;
    private EditText nameEdit;
    private EditText addressEdit;
    private TextView submitButton;
    private TextView areaView;
    private EditText professionEdit;
    private TextView professionDivider;
    private TextView expirationHintView;
    private CountryPickPopup pickPopup;
    private LoadingDialog loadingDialog;

    // Map to hold form data
    private Map<String, Object> formData;
    /**
     * Set just before a popup opens and read in onResult, so a result always goes to whichever
     * field was tapped last.
     */
    private int pickType; // 1 for country, 2 for gender, 3 for profession
    /**
     * Certificate category sent with the form: "00" when the category argument is "1", otherwise
     * "02"; it is also passed back to the activity when an upload fails.
     */
    private String category;

    /**
     * Replaced with a new instance by initCityPicker on each tap of the area field.
     */
    private CityPicker cityPicker;
    /**
     * Polls MyApp.uploadStates once a second. An entry of 1 means an upload is still running and
     * schedules another check, 0 means done, and any other value stops the loop with a failure
     * toast. Only when every entry is 0, or there are no upload states, is the form submitted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("ccccccResult", "" + MyApp.uploadStates.size());

            // Stops at the first entry that is not 0, so whether a failed entry is noticed on this
            // pass depends on no running entry coming before it in the key set.
            for (String key : MyApp.uploadStates.keySet()) {
                int value = MyApp.uploadStates.get(key);
                Log.d("ccccccResult", key + "     " + value);

                if (value == 0) {

                } else if (value == 1) {
                    loadingDialog.setMessage(getString(R.string.Up_loading));
                    loadingDialog.show();
                    // Posts the same message again so the check repeats every second for as long
                    // as any entry it reaches stays at 1.
                    handler.sendEmptyMessageDelayed(1, 1000);
                    return;
                } else {
                    // an upload failed
                    loadingDialog.dismiss();
                    // After the failure toast, the activity goes back to the certificate-type step
                    // with this form's category.
                    ToastUtils.showShort(getString(R.string.Upload_pic_failure));
                    ((OrtIdentifyActivity) getActivity()).showCertificateType(category);
                    return;
                }
            }

            // all uploads ok
            loadingDialog.dismiss();
            // startService returns at once, so the activity shows the under-review state without
            // waiting for the service to finish.
            submitInfo();
            ((OrtIdentifyActivity) getActivity()).showUnderReview();
        }
    };

    @Override
    public void onClick(View view) {
        // The country and profession cases only set pickType and start a fetch; their popup opens
        // later, from loadOptions, once the reply arrives.
        switch (view.getId()) {
            case R.id.identify_msg_country:
                this.pickType = 1;
                loadOptions(); // fetch countries from cloud
                break;
            case R.id.identify_msg_gender:
                this.pickType = 2;
                // Gender options are built locally instead of fetched; the code "1" or "2" is what
                // onResult stores under "sex".
                ArrayList<CountryBean> genderList = new ArrayList<>();
                genderList.add(new CountryBean("1", "1", getString(R.string.male))); // 1 = male
                genderList.add(new CountryBean("2", "2", getString(R.string.female))); // 2 = female
                pickPopup.show(genderList);
                break;
            case R.id.identify_msg_profession:
                this.pickType = 3;
                loadOptions(); // fetch professions from cloud
                break;
            case R.id.identify_msg_birthday:
                // The dialog opens on today's date: Date.getYear counts from 1900 and getMonth is
                // zero-based, which matches the zero-based month that DatePickerDialog expects.
                Date date = new Date();
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String month;
                        // The pre-increment turns the picker's zero-based month into a calendar
                        // month before padding, so monthOfYear 2 becomes "03" and day 5 becomes
                        // "05".
                        if (++monthOfYear < 10) {
                            month = "0" + monthOfYear;
                        } else {
                            month = "" + monthOfYear;
                        }
                        String day;
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = dayOfMonth + "";
                        }
                        // Yields yyyy-MM-dd text; validateInput only checks that it is not empty,
                        // and submitInfo sends it unchanged as birthday.
                        String str = year + "-" + month + "-" + day;
                        birthdayView.setText(str);
                    }
                }, date.getYear() + 1900, date.getMonth(), date.getDate());
                datePickerDialog1.show();

                break;
            case R.id.identify_msg_expiration_start:
                Date date2 = new Date();
                // Uses the same formatting as the birthday picker; submitInfo later joins this
                // start date with the end date into one validityPeriod string.
                DatePickerDialog datePickerDialog2 = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String month;
                        if (++monthOfYear < 10) {
                            month = "0" + monthOfYear;
                        } else {
                            month = "" + monthOfYear;
                        }
                        String day;
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = dayOfMonth + "";
                        }
                        String str = year + "-" + month + "-" + day;
                        expirationStartView.setText(str);

                    }
                }, date2.getYear() + 1900, date2.getMonth(), date2.getDate());

                datePickerDialog2.show();

                break;
            case R.id.identify_msg_expiration_end:
                Date date3 = new Date();
                DatePickerDialog datePickerDialog3 = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String month;
                        if (++monthOfYear < 10) {
                            month = "0" + monthOfYear;
                        } else {
                            month = "" + monthOfYear;
                        }
                        String day;
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = dayOfMonth + "";
                        }
                        String str = year + "-" + month + "-" + day;
                        expirationEndView.setText(str);

                        // The hint's visibility also works as state: validateInput blocks
                        // submission while it is VISIBLE, and only picking an end date here can
                        // show or clear it.
                        if (DateUtils.isWithinNinetyDays(str)) {
                            expirationHintView.setText(getString(R.string.Expiration_too_low));
                            expirationHintView.setVisibility(View.VISIBLE);
                        } else {
                            expirationHintView.setText("");
                            expirationHintView.setVisibility(View.GONE);
                        }
                    }
                }, date3.getYear() + 1900, date3.getMonth(), date3.getDate());
                datePickerDialog3.show();

                break;
            case R.id.identify_msg_submit:
                if (validateInput()) {
                    // Submission does not post directly; it starts the upload-wait loop in
                    // handler, which calls submitInfo once every upload is finished.
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.identify_msg_erea_tv:
                initCityPicker();


                // cityPicker is rebuilt on every tap, so each open starts from the default
                // province, city and district set in initCityPicker.
                cityPicker.show();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the XML root element are not applied.
        View layout = inflater.inflate(R.layout.identify_msg_layout, null);

        bindViews(layout);

        // Must come after bindViews, because initData writes certificateTypeView and, through
        // loadUserInfo, the other fields.
        initData();

        bindClickListeners();

        return layout;
    }

    private void bindViews(View layout) {
        expirationHintView = layout.findViewById(R.id.identify_msg_expiration_hint);
        countryView = layout.findViewById(R.id.identify_msg_country);
        certificateTypeView = layout.findViewById(R.id.identify_msg_certificate_type);
        genderView = layout.findViewById(R.id.identify_msg_gender);
        professionView = layout.findViewById(R.id.identify_msg_profession);
        birthdayView = layout.findViewById(R.id.identify_msg_birthday);
        expirationStartView = layout.findViewById(R.id.identify_msg_expiration_start);
        expirationEndView = layout.findViewById(R.id.identify_msg_expiration_end);
        certificateEdit = layout.findViewById(R.id.identify_msg_certificate_et);
        nameEdit = layout.findViewById(R.id.identify_msg_name_et);
        addressEdit = layout.findViewById(R.id.identify_msg_address_et);
        submitButton = layout.findViewById(R.id.identify_msg_submit);
        areaView = layout.findViewById(R.id.identify_msg_erea_tv);
        professionEdit = layout.findViewById(R.id.identify_msg_profession_et);
        professionDivider = layout.findViewById(R.id.identify_msg_profession_divide);
    }

    /**
     * Checks the fields in screen order and stops at the first one that is missing, with one toast
     * naming it; picked values are read from formData, while typed and dated values are read from
     * the views.
     */
    private boolean validateInput() {
        String name = nameEdit.getText().toString();
        String certificateNumber = certificateEdit.getText().toString();
        String address = addressEdit.getText().toString();

        // country, sex and occupation enter formData only through onResult, so these checks pass
        // only after a popup pick.
        if (TextUtils.isEmpty((String) formData.get("country"))) {
            ToastUtils.showShortSafe(R.string.Choose_country);
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortSafe(R.string.input_name);
            return false;
        }
        if (TextUtils.isEmpty((String) formData.get("sex"))) {
            ToastUtils.showShortSafe(R.string.Choose_male);
            return false;
        }
        if (TextUtils.isEmpty(certificateNumber)) {
            ToastUtils.showShortSafe(R.string.Input_certificate);
            return false;
        }
        if (TextUtils.isEmpty(birthdayView.getText().toString())) {
            ToastUtils.showShortSafe(R.string.Choose_birthday);
            return false;
        }
        String expirationStart = expirationStartView.getText().toString();
        String expirationEnd = expirationEndView.getText().toString();
        if (TextUtils.isEmpty(expirationStart) || TextUtils.isEmpty(expirationEnd)) {
            ToastUtils.showShortSafe(R.string.Choose_expiration);
            return false;
        }
        // The area text comes either from the city picker or from fillAddress during prefill.
        if (TextUtils.isEmpty(areaView.getText().toString())) {
            ToastUtils.showShortSafe(R.string.Choose_province);
            return false;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShortSafe(R.string.Input_address);
            return false;
        }
        if (TextUtils.isEmpty((String) formData.get("occupation"))) {
            ToastUtils.showShortSafe(R.string.Choose_profession);
            return false;
        }

        // The free-text field is visible only after the occupation code "027" is picked, and its
        // text must then be 1 to 15 characters.
        if (professionEdit.getVisibility() == View.VISIBLE) {
            String profession = professionEdit.getText().toString();
            if (TextUtils.isEmpty(profession) || profession.length() > 15) {
                ToastUtils.showShortSafe(R.string.Profession_des_no_correct);
                return false;
            }
        }
        if (expirationHintView.getVisibility() == View.VISIBLE) {
            // the end date was flagged as too close when it was picked
            ToastUtils.showShort(getString(R.string.Expiration_too_low));
            return false;
        }

        return true;
    }

    /**
     * Shows the loading dialog and fetches either the country or the profession list, then opens
     * the popup with the parsed rows; on a network failure the dialog just closes, with no popup
     * and no message.
     */
    private void loadOptions() {
        loadingDialog.show();
        // Any pickType other than 1 requests professions; the gender case never calls this method.
        String url = (pickType == 1)
                ? "https://pay-api.example/mixapp/wallet/globalcash/selectCountryCode"
                : "https://pay-api.example/mixapp/wallet/globalcash/selectProfessionCode";

        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String responseBody) throws Exception {
                loadingDialog.dismiss();

                // parse json to list
                JSONArray data = new JSONObject(responseBody).getJSONArray("data");
                List<CountryBean> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    String id = c.getString("id");
                    String code = c.getString("code");
                    // Profession rows are read through the same country key, so both lists fill
                    // CountryBean the same way.
                    String country = c.getString("country");
                    list.add(new CountryBean(id, code, country));
                }

                pickPopup.show(list);
            }
        });
    }

    /**
     * Prefills the form from the server record for the stored phone number.
     */
    private void loadUserInfo() {
        loadingDialog.show();
        // Uri.encode escapes the phone value so that characters such as + stay intact in the query
        // string.
        String url = "https://pay-api.example/mixapp/wallet/globalcash/getInfo?phone=" +
                Uri.encode(PrefsHelper.getInstance().getString("PHONE"));

        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String responseBody) throws Exception {
                loadingDialog.dismiss();

                JSONObject res = new JSONObject(responseBody);
                JSONObject data = res.getJSONObject("data");

                // Country, gender and profession are not restored here, so each still needs a pick
                // before validateInput will pass.
                nameEdit.setText(data.getString("name"));
                certificateEdit.setText(data.getString("number"));
                birthdayView.setText(data.getString("birthday"));

                // validityPeriod holds the start and end joined with no separator, as submitInfo
                // builds it: a 20-character value splits into a 10-character start and a
                // 10-character end, and a value shorter than 10 characters makes substring throw.
                String vp = data.getString("validityPeriod");
                expirationStartView.setText(vp.substring(0, 10));
                expirationEndView.setText(vp.substring(10));

                // An empty address skips fillAddress and leaves the area and street fields blank.
                String address = data.getString("address");
                if (!TextUtils.isEmpty(address)) {
                    fillAddress(address);
                }
            }
        });
    }

    private void initData() {

        UserInfoUploader.getInstance().uploadInfo("information");
        loadingDialog = new LoadingDialog(getActivity());
        // The method reference sends every popup choice to onResult.
        pickPopup = new CountryPickPopup(getActivity(), this::onResult);
        formData = new HashMap<>();
        // getArguments must not be null; "1" selects the ID card, and any other value, including a
        // missing one, selects the passport.
        if (TextUtils.equals("1", getArguments().getString("category"))) {
            certificateTypeView.setText(getString(R.string.ID_Card));
            this.category="00";
        } else {
            certificateTypeView.setText(getString(R.string.Passport));
            this.category="02";
        }

        // Called last, so that the dialog and views it writes already exist.
        loadUserInfo();
    }

    /**
     * The certificate type view gets no listener; its value is fixed by the category argument.
     */
    private void bindClickListeners() {
        submitButton.setOnClickListener(this);
        countryView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        professionView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        expirationStartView.setOnClickListener(this);
        expirationEndView.setOnClickListener(this);
        areaView.setOnClickListener(this);
    }

    /**
     * Adds the typed and dated fields to formData next to the picked codes, turns the map into
     * JSON and passes it to UploadMsgService as the BODY extra.
     */
    private void submitInfo() {

        formData.put("btype", 1);
        formData.put("phone", PrefsHelper.getInstance().getString("PHONE"));
        formData.put("name", nameEdit.getText().toString());
        // The area text (province, city and district) goes before the street address with no
        // separator, which is the layout fillAddress splits when it prefills.
        formData.put("address", areaView.getText().toString() + addressEdit.getText().toString());
        formData.put("birthday", birthdayView.getText().toString());
        // Both dates are trimmed and joined with no separator, so two 10-character dates give the
        // 20-character value that loadUserInfo cuts at index 10.
        formData.put("validityPeriod", expirationStartView.getText().toString().trim() + expirationEndView.getText().toString().trim());
        formData.put("number", certificateEdit.getText().toString());
        formData.put("category", category);
        // profession_oth is added only while the free-text field is shown.
        if (professionEdit.getVisibility() == View.VISIBLE) {
            formData.put("profession_oth", professionEdit.getText().toString());
        }

        // JSONObject(Map) writes the Integer btype as a JSON number and the other values as
        // strings.
        JSONObject json = new JSONObject(formData);
        LogUtils.logDebug("IDENTIFYMSG", json.toString());
        // Create an intent to start the UploadMsgService service
        Intent serviceIntent = new Intent(getActivity(), UploadMsgService.class);
        serviceIntent.putExtra("BODY", json.toString());
        getActivity().startService(serviceIntent);
    }

    /**
     * Builds a new picker on each call, with a fixed default province, city and district; on a
     * pick, the callback writes the three names into areaView.
     */
    public void initCityPicker() {
        cityPicker = new CityPicker.Builder(getActivity())
                .textSize(20)
                .title(getString(R.string.Choose_province))
                .backgroundPop(0xA0000000)
                .titleBackgroundColor("#FFFE7B32")
                .titleTextColor("#ffffff")
                .backgroundPop(0xA0000000)
                .confirTextColor("#ffffff")
                .cancelTextColor("#ffffff")
                .province("北京市")
                .city("北京市")
                .district("海淀区")
                .textColor(Color.parseColor("#1D395F"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(15)
                .onlyShowProvinceAndCity(false)
                .build();

        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                String province = citySelected[0];
                String city = citySelected[1];
                String district = citySelected[2];
                String code = citySelected[3];
                // The names are joined without separators, the same shape that fillAddress
                // rebuilds from a stored address.
                areaView.setText(province + city + district);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onResult(CountryBean countryBean) {
        pickPopup.dismiss();
        if (pickType == 1) {
            countryView.setText(countryBean.getCountry());
            formData.put("country", countryBean.getCode());
        } else if (pickType == 2) {
            genderView.setText(countryBean.getCountry());
            formData.put("sex", countryBean.getCode());
        } else if (pickType == 3) {
            professionView.setText(countryBean.getCountry());
            formData.put("occupation", countryBean.getCode());
            // "027" is the only profession code that shows the free-text field and its divider;
            // any other pick hides both again.
            if (TextUtils.equals("027", countryBean.getCode())) {
                professionEdit.setVisibility(View.VISIBLE);
                professionDivider.setVisibility(View.VISIBLE);
            } else {
                professionEdit.setVisibility(View.GONE);
                professionDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits a stored address back into area text and street text by matching names from the
     * bundled province_data.xml. It walks provinces, then cities, then districts, and at each
     * level uses contains, so every name must appear somewhere in the address. Asset or parse
     * errors are caught and printed, and the fields are left as they were.
     */
    protected void fillAddress(String address) {
        AssetManager assetManager = getActivity().getAssets();
        try {
            InputStream is = assetManager.open("province_data.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();

            SAXParser saxParser = factory.newSAXParser();

            XmlParserHandler handler = new XmlParserHandler();
            // The SAX handler collects the full province, city and district tree while the stream
            // is parsed.
            saxParser.parse(is, handler);
            is.close();
            //Generate List of province Information of the province
            List<com.lljjcoder.citypickerview.model.ProvinceModel> provinceBeanList = handler.getDataList();

            for (int i = 0; i < provinceBeanList.size(); i++) {
                String provinceName = provinceBeanList.get(i).getName();
                if (address.contains(provinceName)) {
                    List<CityModel> cityList = provinceBeanList.get(i).getCityList();
                    for (int z = 0; z < cityList.size(); z++) {
                        String cityName = cityList.get(z).getName();
                        if (address.contains(cityName)) {
                            List<com.lljjcoder.citypickerview.model.DistrictModel> districtList = cityList.get(z).getDistrictList();
                            for (int k = 0; k < districtList.size(); k++) {
                                String districtName = districtList.get(k).getName();

                                if (address.contains(districtName)) {
                                    StringBuilder areaBuilder = new StringBuilder(provinceName);
                                    areaBuilder.append(cityName).append(districtName);
                                    areaView.setText(areaBuilder.toString());
                                    // Treats the first areaBuilder.length() characters as the area
                                    // prefix: with a province, city and district of 9 characters
                                    // in total, everything from index 9 on becomes the street
                                    // text. When several districts match, the last match wins.
                                    addressEdit.setText(address.substring(areaBuilder.length()));
                                }
                            }

                        }
                    }

                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
