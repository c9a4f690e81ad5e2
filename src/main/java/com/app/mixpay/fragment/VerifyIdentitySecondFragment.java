/*
 * Runs the second identity-verification step: it shows the certificate type chosen earlier, checks
 * that a name and number were typed, waits for the uploads tracked in MyApp.uploadStates to
 * settle, then posts a signed JSON request. The handler polls that shared map once a second; all
 * done leads to submit(), and a failure sends the host back to the first step. A response code of
 * 1 opens VerifyResultActivity with the audit status and finishes the host; any other code shows
 * the server message in the user's language.
 */
package com.app.mixpay.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.ui.VerifyIdentityActivity;
import com.app.mixpay.ui.VerifyResultActivity;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;

import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyIdentitySecondFragment extends BaseFragment implements View.OnClickListener {

    private TextView certificateTypeView;
    private TextView submitButton;
    /**
     * Argument "TYPE": "2" selects passport, anything else (null included) the ID card; the value
     * is also sent as "category".
     */
    String certificateType;
    private LoadingDialog loadingDialog;
    private EditText nameEdit;
    private EditText certificateEdit;
    private String phone;

    private void initData() {
        phone = PrefsHelper.getInstance ().getString ( "PHONE" );
        // Arguments must be set with a "TYPE" entry, and initData must run after bindViews because
        // it writes to certificateTypeView.
        certificateType = getArguments ().getString ( "TYPE" );
        if (TextUtils.equals ( "2", certificateType )){
            certificateTypeView.setText ( getString ( R.string.Passport ) );
            UserInfoUploader.getInstance ().uploadInfo ( "Real-name-passport-kyc-2" );
        }else {
            certificateTypeView.setText ( getString ( R.string.ID_Card ) );
            UserInfoUploader.getInstance ().uploadInfo ( "Real-name-idcard-kyc-2" );
        }
        loadingDialog = new LoadingDialog ( getActivity () );
    }

    private void bindListeners() {
        submitButton.setOnClickListener ( this );
    }

    private void submit() {

        String name = nameEdit.getText ().toString ();
        String certificateNumber = certificateEdit.getText ().toString ();

        Map<String,Object> params = new HashMap<> ();
        try {
            params.put ( "apikey", AppSignUtil.appKey );
            params.put ( "signatureversion", "1.0" );
            params.put ( "signaturemethod", "SHA256WithRSA" );
            params.put ( "busiwaterno", MyApp.busiWaterNo );
            params.put ( "btype", 1 );
            params.put ( "category", certificateType );
            params.put ( "name", name );
            params.put ( "number", certificateNumber );
            params.put ( "phone", phone );

            // The signed query is built before "sign" is added, so the signature covers every
            // other field but not itself.
            String urlStr = AppSignUtil.buildSignedQuery ( params);
            String sign = AppSignUtil.signData (  urlStr.getBytes () );
            params.put ( "sign", sign );
        } catch (Exception e) {
            e.printStackTrace ();
        }

        String jsonStr = new JSONObject(params).toString();

        String url = "https://server.example/mixapp/mixkyc/realNameInfo";
        HttpClient.postJsonAsync ( url, jsonStr, new HttpClient.Callback () {
            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure the user stays on this step with the fields intact and can
                // submit again.
                loadingDialog.dismiss ();
                ToastUtils.showShortSafe ( R.string.failure );
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // Missing keys or a non-numeric audit status throw out of this method after the
                // loading dialog is already closed.
                LogUtils.logDebug ( "uploadkycResult", response);
                loadingDialog.dismiss ();
                JSONObject jsonObject = new JSONObject ( response );
                int code = jsonObject.getInt ( "code" );
                if (code == 1){
                    JSONObject dataObj = jsonObject.getJSONObject ( "data" );
                    JSONObject responseDetail = dataObj.getJSONObject ( "response_detail" );
                    String auditStatus = responseDetail.getString ( "realname_audit_status" );
                    Intent intent = new Intent(getActivity(), VerifyResultActivity.class);
                    // The status arrives as a string and is passed on as an int, e.g. "2" becomes
                    // 2.
                    intent.putExtra("STATUS",Integer.parseInt(auditStatus));
                    startActivity(intent);
                    getActivity ().finish ();

                }else {
                    if (LocaleUtils.isChinese ( getActivity () )){
                        ToastUtils.showShort ( jsonObject.getString ( "msgCn" ) );
                    }else {
                        ToastUtils.showShort ( jsonObject.getString ( "msg" ) );
                    }
                }
            }
        } );
    }

    /**
     * Polls the upload states: 1 means still running and re-checks in one second, and any value
     * other than 0 or 1 is a failure. For {a:0, b:1} it reschedules; once b is 0 it submits; if b
     * becomes 2 it stops.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage ( msg );
            Log.d ( "ccccccResult", "" + MyApp.uploadStates.size () );
            for (String key : MyApp.uploadStates.keySet ()) {
                int value = MyApp.uploadStates.get ( key );
                if (value == 0) {//上传成功
                    continue;
                } else if (value == 1) {
                    // Returning right after scheduling keeps only one poll pending at a time.
                    handler.sendEmptyMessageDelayed ( 1, 1000 );
                    return;
                } else {
                    loadingDialog.dismiss ();
                    ToastUtils.showShort ( getString ( R.string.Upload_pic_failure ) );
                    ((VerifyIdentityActivity)getActivity ()).showFirstStep(certificateType);
                    return;
                }
            }
            // This is reached only when every entry is 0, including when there are no upload states.
            submit ();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId ()) {
            case R.id.identify_verify_second_submit:
                // Only after validation do the loading dialog and the first poll start, the poll
                // at once rather than after a delay.
                if (validateInput ()){
                    loadingDialog.setMessage ( getString ( R.string.Up_loading ) );
                    loadingDialog.show ();
                    handler.sendEmptyMessage ( 1 );
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate ( R.layout.fragment_verify_second, null );
        bindViews ( view );
        initData ();
        bindListeners ();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
        if (handler != null){
            // Removing pending polls stops a poll from reaching submit() or the host after the
            // fragment is gone.
            handler.removeMessages ( 1 );
        }
    }

    private void bindViews(View view) {
        certificateTypeView = view.findViewById ( R.id.identify_verify_second_certificate_type );
        nameEdit = view.findViewById ( R.id.identify_verify_second_name_et );
        certificateEdit = view.findViewById ( R.id.identify_verify_second_certificate_et );
        submitButton = view.findViewById ( R.id.identify_verify_second_submit );
    }

    private boolean validateInput() {
        String name = nameEdit.getText().toString();
        String certificate = certificateEdit.getText().toString();
        // Only empty text is rejected; the name is checked first, so at most one toast shows.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortSafe( R.string.input_name);
            return false;
        } else if (TextUtils.isEmpty(certificate)) {
            ToastUtils.showShortSafe( R.string.Input_certificate);
            return false;
        }
        return true;
    }
}
