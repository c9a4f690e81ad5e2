/*
 * Collects identity-document photos for verification. The user picks ID card or passport, taps the
 * front, back or hand-held slot, then takes or picks a photo. The tapped slot is kept in
 * uploadTarget while the photo popup and the camera or gallery activity run. onActivityResult then
 * uses it to show the image, mark the matching key in formData and start UploadIdenfyPicService
 * with the image URI. certificateType ("1" ID card, "2" passport) decides which keys are required,
 * and passports have no back slot; submit checks formData and hands it to the hosting
 * OrtIdentifyActivity.
 */
package com.app.mixpay.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.app.mixpay.R;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.dialog.CertificateTypePopup;
import com.app.mixpay.dialog.PhotoChoosePopup;
import com.app.mixpay.receiver.UploadIdenfyPicService;
import com.app.mixpay.ui.AllBaseActivity;
import com.app.mixpay.ui.OrtIdentifyActivity;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationFragment extends BaseFragment implements View.OnClickListener {
    private TextView certificateTypeView, submitView;
    /**
     * Created anew each time the type view is tapped; its item clicks come back to this fragment's
     * onClick.
     */
    private CertificateTypePopup certificateTypePopup;
    private ImageView frontUploadView, backUploadView, handUploadView, frontImageView, backImageView, handImageView, handExampleImage;
    private TextView frontUploadTextView, handUploadTextView, backKeyTextView, picHintView, handSignatureHint;
    private RelativeLayout frontSignatureLayout, backUploadLayout, handSignatureLayout;
    /**
     * Created anew on each slot tap; its camera, gallery and cancel clicks are handled in onClick.
     */
    private PhotoChoosePopup photoChoosePopup;

    // 如果正面上传调1，反面上传调2，手持调3
    private int uploadTarget;
    private LoadingDialog loadingDialog;
    /**
     * certificateType is "1", "2" or null until a type comes from the arguments or the popup; null
     * is handled like an ID card by every check, because TextUtils.equals("2", null) is false.
     * phone is read from prefs once in initData and sent with every upload.
     */
    private String certificateType, phone;
    /**
     * Set just before the camera is launched and read back in onActivityResult, because the camera
     * writes to this URI instead of returning the image in the result intent.
     */
    private Uri photoUri;
    /**
     * Holds "category" plus one key per filled image slot, mapped to an empty string; the checks
     * look only at whether a key is present (non-null). The same map is handed to
     * showCategoryFragment on submit.
     */
    private Map<String, Object> formData;

    /**
     * Must run before initData, which immediately changes the visibility and content of these
     * views.
     */
    private void bindViews(View view) {
        certificateTypeView = view.findViewById(R.id.personal_information_certificate_type);
        submitView = view.findViewById(R.id.personal_information_submit);
        frontUploadView = view.findViewById(R.id.identify_upload_front);
        backUploadView = view.findViewById(R.id.identify_upload_back);
        handUploadView = view.findViewById(R.id.identify_upload_hand);
        backUploadLayout = view.findViewById(R.id.identify_upload_back_rl);
        frontUploadTextView = view.findViewById(R.id.identify_upload_front_tv);
        handUploadTextView = view.findViewById(R.id.identify_upload_hand_tv);
        frontSignatureLayout = view.findViewById(R.id.personal_information_signature_front_rl);
        handSignatureLayout = view.findViewById(R.id.personal_information_signature_hand_rl);
        frontImageView = view.findViewById(R.id.identify_upload_front_img);
        backImageView = view.findViewById(R.id.identify_upload_back_img);
        handImageView = view.findViewById(R.id.identify_upload_hand_img);
        backKeyTextView = view.findViewById(R.id.identify_upload_back_key_tv);
        picHintView = view.findViewById(R.id.personal_information_pic_hint);
        handSignatureHint = view.findViewById(R.id.personal_information_signature_hand_hint);
        handExampleImage = view.findViewById(R.id.personal_information_signature_hand_example);
    }

    /**
     * Checks in slot order and stops at the first gap, showing its toast and returning false. An
     * empty type label means no document type was chosen. Example: a passport with "passport" set
     * but no "passport_holding" shows the passport-on-hand toast and returns false.
     */
    private boolean checkRequiredInputs() {
        if (TextUtils.isEmpty(certificateTypeView.getText().toString())) {
            ToastUtils.showShortSafe(R.string.Please_input_certificate);
            return false;
        }
        if (TextUtils.equals("2", certificateType)) {
            if (formData.get("passport") == null) {
                ToastUtils.showShortSafe(R.string.Please_upload_passport);
                return false;
            }
            if (formData.get("passport_holding") == null) {
                ToastUtils.showShortSafe(R.string.Please_upload_passport_on_hand);
                return false;
            }
        } else {
            if (formData.get("id_card_front") == null) {
                ToastUtils.showShortSafe(R.string.upload_identify_card_front);
                return false;
            }
            if (formData.get("id_card_reverse") == null) {
                ToastUtils.showShortSafe(R.string.upload_identify_card_back);
                return false;
            }
            if (formData.get("id_card_holding") == null) {
                ToastUtils.showShortSafe(R.string.upload_id_card_in_hand);
                return false;
            }
        }
        return true;
    }

    /**
     * Same image checks as checkRequiredInputs, but silent and without the type-label check; used
     * after each photo to decide whether to highlight submit.
     */
    private boolean hasAllImages() {
        if (TextUtils.equals("2", certificateType)) {
            if (formData.get("passport") == null) {
                return false;
            }
            if (formData.get("passport_holding") == null) {
                return false;
            }
        } else {
            if (formData.get("id_card_front") == null) {
                return false;
            }
            if (formData.get("id_card_reverse") == null) {
                return false;
            }
            if (formData.get("id_card_holding") == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides every slot, label and hint, then shows the set matching the "TYPE" argument: "00" for
     * ID card, "02" for passport. Any other value, or no arguments, leaves everything hidden and
     * certificateType null until the user picks a type from the popup.
     */
    private void initData() {
        // Created here, before any click or result handler can read or write it.
        formData = new HashMap<>();
        phone = PrefsHelper.getInstance().getString("PHONE");
        loadingDialog = new LoadingDialog(getActivity());
        frontSignatureLayout.setVisibility(View.GONE);
        backUploadLayout.setVisibility(View.GONE);
        handSignatureLayout.setVisibility(View.GONE);
        frontUploadTextView.setVisibility(View.GONE);
        handUploadTextView.setVisibility(View.GONE);
        backKeyTextView.setVisibility(View.GONE);
        picHintView.setVisibility(View.GONE);
        if (getArguments() != null) {
            String type = getArguments().getString("TYPE");
            // Sets the same views as the ID card case in onClick, but leaves the previews alone
            // and does not call uploadInfo.
            if (TextUtils.equals("00", type)) {
                // 身份证
                certificateTypeView.setText(getString(R.string.ID_Card));
                formData.put("category", "1");
                frontSignatureLayout.setVisibility(View.VISIBLE);
                backUploadLayout.setVisibility(View.VISIBLE);
                handSignatureLayout.setVisibility(View.VISIBLE);
                frontUploadTextView.setText(getString(R.string.upload_identify_card_front));
                handUploadTextView.setText(getString(R.string.upload_id_card_in_hand));
                certificateType = "1";
                frontImageView.setImageResource(R.mipmap.id_card_front);
                backImageView.setImageResource(R.mipmap.id_card_background);
                handImageView.setImageResource(R.mipmap.id_card_hander);
                backKeyTextView.setVisibility(View.VISIBLE);
                frontUploadTextView.setVisibility(View.VISIBLE);
                handUploadTextView.setVisibility(View.VISIBLE);
                picHintView.setVisibility(View.VISIBLE);
                handSignatureHint.setVisibility(View.VISIBLE);
                handExampleImage.setVisibility(View.VISIBLE);
                handSignatureHint.setText(getString(R.string.hand_id_example));
                handExampleImage.setImageResource(R.mipmap.id_hand_example);
            } else if (TextUtils.equals("02", type)) {
                // 护照
                certificateType = "2";
                certificateTypeView.setText(getString(R.string.Passport));
                formData.put("category", "2");
                frontSignatureLayout.setVisibility(View.VISIBLE);
                handSignatureLayout.setVisibility(View.VISIBLE);
                // Passports use only the front and hand-held slots, so the back slot stays hidden.
                backUploadLayout.setVisibility(View.GONE);
                frontUploadTextView.setText(getString(R.string.Please_upload_passport));
                handUploadTextView.setText(getString(R.string.Please_upload_passport_on_hand));
                frontImageView.setImageResource(R.mipmap.passport_front);
                handImageView.setImageResource(R.mipmap.passport_hander);
                backKeyTextView.setVisibility(View.GONE);
                frontUploadTextView.setVisibility(View.VISIBLE);
                handUploadTextView.setVisibility(View.VISIBLE);
                picHintView.setVisibility(View.VISIBLE);
                handSignatureHint.setVisibility(View.VISIBLE);
                handSignatureHint.setText(getString(R.string.hand_passport_example));
                handExampleImage.setImageResource(R.mipmap.passport_hand_example);
                handExampleImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The popups are also given this fragment as their listener, so their item ids reach the same
     * onClick switch.
     */
    private void bindClickListeners() {
        frontUploadView.setOnClickListener(this);
        backUploadView.setOnClickListener(this);
        handUploadView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        certificateTypeView.setOnClickListener(this);
    }

    public Uri createPhotoUri() {
        Uri uri = null;
        try {
            // Only the path is prepared here; the file is written by the camera app through
            // EXTRA_OUTPUT.
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Pictures/" + System.currentTimeMillis() + ".jpg");
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getActivity(), "com.app.mixpay.fileprovider", f);
            } else {
                uri = Uri.fromFile(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            // 如果照相或选择图片没有成功，直接return
            return;
        }
        Uri imageUri = null;
        if (requestCode == AppConstants.REQUEST_CODE_TAKE_PHOTO) {
            // 拍照
            imageUri = photoUri;
            // Asks the media scanner to index the new photo so it shows up in the device gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(imageUri);
            getActivity().sendBroadcast(intent);
        } else {
            Log.d("ttttttttttttt", "" + System.currentTimeMillis());
            imageUri = data.getData();
            Log.d("ttttttttttttt", "" + System.currentTimeMillis());
        }
        // Shows the image in the tapped slot; override(800) makes Glide decode at an 800x800
        // target size instead of full resolution, which limits memory use.
        if (uploadTarget == 1) {
            Glide.with(this).load(imageUri).override(800).into(frontUploadView);
        } else if (uploadTarget == 2) {
            Glide.with(this).load(imageUri).override(800).into(backUploadView);
        } else if (uploadTarget == 3) {
            Glide.with(this).load(imageUri).override(800).into(handUploadView);
        }
        // Marks the slot as filled under the key for the current type; the empty string only
        // serves as a non-null marker. For a passport, target 2 sets no key.
        if (TextUtils.equals("2", certificateType)) {
            // 护照
            if (uploadTarget == 1) {
                formData.put("passport", "");
            } else if (uploadTarget == 3) {
                formData.put("passport_holding", "");
            }
        } else {
            if (uploadTarget == 1) {
                formData.put("id_card_front", "");
            } else if (uploadTarget == 2) {
                formData.put("id_card_reverse", "");
            } else if (uploadTarget == 3) {
                formData.put("id_card_holding", "");
            }
        }
        // Only turns the submit highlight on; nothing here turns it off.
        if (hasAllImages()) {
            submitView.setSelected(true);
        }
        // Each image is uploaded as soon as it is chosen, independently of the submit button.
        uploadPicture(imageUri);
    }

    @Override
    public void onClick(View view) {
        // One switch serves both this fragment's views and the popups' items, because all of them
        // register this fragment as their listener.
        switch (view.getId()) {
            // Choosing ID card resets labels and placeholders for three slots, clears the previews
            // and reports the choice through UserInfoUploader.
            case R.id.popup_certificate_type_id_card:
                certificateTypeView.setText(getString(R.string.ID_Card));
                certificateTypePopup.dismiss();
                formData.put("category", "1");

                frontSignatureLayout.setVisibility(View.VISIBLE);
                backUploadLayout.setVisibility(View.VISIBLE);
                handSignatureLayout.setVisibility(View.VISIBLE);
                frontUploadTextView.setText(getString(R.string.upload_identify_card_front));
                handUploadTextView.setText(getString(R.string.upload_id_card_in_hand));
                certificateType = "1";
                frontImageView.setImageResource(R.mipmap.id_card_front);
                backImageView.setImageResource(R.mipmap.id_card_background);
                handImageView.setImageResource(R.mipmap.id_card_hander);
                backKeyTextView.setVisibility(View.VISIBLE);
                frontUploadTextView.setVisibility(View.VISIBLE);
                handUploadTextView.setVisibility(View.VISIBLE);
                picHintView.setVisibility(View.VISIBLE);
                // Clears the previews Glide loaded for the earlier type so the slots show empty
                // again.
                frontUploadView.setImageBitmap(null);
                backUploadView.setImageBitmap(null);
                handUploadView.setImageBitmap(null);
                UserInfoUploader.getInstance().uploadInfo("ID Card");

                handSignatureHint.setVisibility(View.VISIBLE);
                handExampleImage.setVisibility(View.VISIBLE);
                handSignatureHint.setText(getString(R.string.hand_id_example));
                handExampleImage.setImageResource(R.mipmap.id_hand_example);

                break;
            // Passport mirrors the ID card case but hides the back slot and its label.
            case R.id.popup_certificate_type_passport:
                // 护照
                certificateType = "2";
                certificateTypeView.setText(getString(R.string.Passport));
                certificateTypePopup.dismiss();
                formData.put("category", "2");

                frontSignatureLayout.setVisibility(View.VISIBLE);
                handSignatureLayout.setVisibility(View.VISIBLE);
                backUploadLayout.setVisibility(View.GONE);
                frontUploadTextView.setText(getString(R.string.Please_upload_passport));
                handUploadTextView.setText(getString(R.string.Please_upload_passport_on_hand));
                frontImageView.setImageResource(R.mipmap.passport_front);
                handImageView.setImageResource(R.mipmap.passport_hander);
                backKeyTextView.setVisibility(View.GONE);
                frontUploadTextView.setVisibility(View.VISIBLE);
                handUploadTextView.setVisibility(View.VISIBLE);
                picHintView.setVisibility(View.VISIBLE);
                frontUploadView.setImageBitmap(null);
                backUploadView.setImageBitmap(null);
                handUploadView.setImageBitmap(null);
                UserInfoUploader.getInstance().uploadInfo("Passport");

                handSignatureHint.setVisibility(View.VISIBLE);
                handExampleImage.setVisibility(View.VISIBLE);
                handSignatureHint.setText(getString(R.string.hand_passport_example));
                handExampleImage.setImageResource(R.mipmap.passport_hand_example);
                break;
            case R.id.popup_choose_cancel:
                photoChoosePopup.dismiss();
                break;
            case R.id.popup_choose_camera:
                photoChoosePopup.dismiss();
                // The photo is written to shared external storage, so the camera is launched only
                // when the write permission is already granted. Otherwise the host activity
                // requests the permission and the camera is not opened on this tap.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Stored in the field before launch because onActivityResult reads it once the
                    // camera returns.
                    photoUri = createPhotoUri();// 解析图片地址
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);// 将拍取的照片保存到指定URI
                    // Lets the camera app write to the FileProvider URI it was given.
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(cameraIntent, AppConstants.REQUEST_CODE_TAKE_PHOTO);
                } else {
                    ((AllBaseActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.popup_choose_photos:
                photoChoosePopup.dismiss();
                // The picked image's URI comes back in the result intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, AppConstants.REQUEST_CODE_CHOOSE_PHOTO);
                break;
            // Each slot tap records its target before opening the popup, so the later result lands
            // in the right slot and under the right key.
            case R.id.identify_upload_front:
                uploadTarget = 1;
                photoChoosePopup = new PhotoChoosePopup(getActivity(), this);
                photoChoosePopup.show();
                break;
            case R.id.identify_upload_back:
                uploadTarget = 2;
                photoChoosePopup = new PhotoChoosePopup(getActivity(), this);
                photoChoosePopup.show();
                break;
            case R.id.identify_upload_hand:
                uploadTarget = 3;
                photoChoosePopup = new PhotoChoosePopup(getActivity(), this);
                photoChoosePopup.show();
                break;
            case R.id.personal_information_certificate_type:
                certificateTypePopup = new CertificateTypePopup(getActivity(), this);
                certificateTypePopup.show();
                break;
            case R.id.personal_information_submit:
                // Validation runs first. formData is handed on only when the host is an
                // OrtIdentifyActivity; otherwise the tap does nothing.
                if (checkRequiredInputs() && getActivity() instanceof OrtIdentifyActivity) {
                    ((OrtIdentifyActivity) getActivity()).showCategoryFragment(formData);
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached here and is returned for the
        // framework to add.
        View view = inflater.inflate(R.layout.personal_information_layout, null);
        // The order matters: views are bound, then initData uses them and creates formData, then
        // listeners are attached, so no click can arrive before formData exists.
        bindViews(view);
        initData();
        bindClickListeners();
        return view;
    }

    /**
     * Builds a JSON body with phone, certificateType as category and the fixed values
     * newBusWaterNo 2 and btype 1. It picks the form key from type and slot the same way
     * onActivityResult does, and starts UploadIdenfyPicService with BODY, KEY and VALUE in a
     * bundle. The fragment does not wait for the upload to finish.
     */
    private void uploadPicture(Uri uri) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("category", certificateType);
            jsonObject.put("newBusWaterNo", 2);
            jsonObject.put("btype", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays empty when no type and slot combination matches.
        String key = "";
        if (TextUtils.equals("2", certificateType)) {
            // 护照
            if (uploadTarget == 1) {
                key = "passport";
            } else if (uploadTarget == 3) {
                key = "passport_holding";
            }
        } else {
            // 身份证
            if (uploadTarget == 1) {
                key = "id_card_front";
            } else if (uploadTarget == 2) {
                key = "id_card_reverse";
            } else if (uploadTarget == 3) {
                key = "id_card_holding";
            }
        }
        Intent intent = new Intent(getActivity(), UploadIdenfyPicService.class);
        Bundle bundle = new Bundle();
        bundle.putString("BODY", jsonObject.toString());
        bundle.putString("KEY", key);
        // Only the URI string is passed to the service, not the image data.
        bundle.putString("VALUE", uri.toString());
        intent.putExtras(bundle);
        getActivity().startService(intent);
    }
}
