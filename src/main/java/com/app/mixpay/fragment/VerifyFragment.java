/*
 * Runs step 1 of identity verification and starts each photo's upload. onClick serves the
 * fragment's own views and also both popups, which get this fragment as their listener, so it
 * handles the type choice and the photo source too. setCertificateType clears earlier photos and
 * upload state when the type changes. choosePhoto records the slot in uploadTarget before the
 * picker opens, and onActivityResult then shows the image, adds the slot's key to uploadedKeys and
 * starts UploadKYCService with the key, the image URI and a JSON body. checkImages needs every key
 * of the chosen type before "Next" passes the type to VerifyIdentityActivity.
 */
package com.app.mixpay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.dialog.CertificateTypePopup;
import com.app.mixpay.dialog.PhotoChoosePopup;
import com.app.mixpay.receiver.UploadKYCService;
import com.app.mixpay.ui.VerifyIdentityActivity;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Step 1 of identity verification: the certificate type ("1" ID card, "2" passport; argument
 * "TYPE" preselects it when the step is shown again) and its photos. Each photo is uploaded by
 * UploadKYCService as soon as it is picked; "Next" opens step 2, which waits for the uploads.
 */
public class VerifyFragment extends BaseFragment implements View.OnClickListener {

    private TextView typeText;
    private ImageView frontImage, backImage, handImage;
    private View backLayout;
    private CertificateTypePopup typePopup;
    private PhotoChoosePopup photoPopup;

    /**
     * This is null until a type is chosen, and choosePhoto and checkImages refuse to go on while
     * it is null.
     */
    private String certificateType;
    // 1 front, 2 back, 3 holding the certificate
    private int uploadTarget;
    /**
     * The camera writes to this URI, and onActivityResult reads the photo from this field rather
     * than from the returned intent.
     */
    private Uri photoUri;
    /**
     * This records that a photo was picked for a key, not that its upload finished, because the
     * key is added before the service is started.
     */
    private final Set<String> uploadedKeys = new HashSet<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_first, container, false);
        typeText = view.findViewById(R.id.fragment_verify_first_type);
        frontImage = view.findViewById(R.id.fragment_verify_first_front);
        backImage = view.findViewById(R.id.fragment_verify_first_back);
        handImage = view.findViewById(R.id.fragment_verify_first_hand);
        backLayout = view.findViewById(R.id.fragment_verify_first_back_ll);
        typeText.setOnClickListener(this);
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        handImage.setOnClickListener(this);
        view.findViewById(R.id.fragment_verify_first_next).setOnClickListener(this);
        if (getArguments() != null) {
            // A missing or unknown "TYPE" leaves the type unset, because setCertificateType
            // returns before changing anything.
            setCertificateType(getArguments().getString("TYPE"));
        }
        return view;
    }

    private void setCertificateType(String type) {
        // An ID card shows the back-photo row, while a passport hides it because it needs only two
        // photos.
        if (TextUtils.equals("1", type)) {
            typeText.setText(getString(R.string.ID_Card));
            backLayout.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("2", type)) {
            typeText.setText(getString(R.string.Passport));
            backLayout.setVisibility(View.GONE);
        } else {
            return;
        }
        // Choosing the same type again keeps the photos. On the first call certificateType is
        // still null, so any valid type clears the state, including when the step is shown again
        // with a preset type.
        if (!TextUtils.equals(certificateType, type)) {
            // Uploads of another type (or of an earlier, failed pass) must not hold up step 2.
            MyApp.uploadStates.clear();
            uploadedKeys.clear();
            frontImage.setImageBitmap(null);
            backImage.setImageBitmap(null);
            handImage.setImageBitmap(null);
        }
        certificateType = type;
    }

    /**
     * The key comes from the type and the slot. For a passport, slot 1 gives "passport" and any
     * other slot gives "passport_holding". For any other type, slot 1 gives "id_card_front", slot
     * 2 gives "id_card_reverse" and slot 3 gives "id_card_holding".
     */
    private String uploadKey() {
        if (TextUtils.equals("2", certificateType)) {
            return uploadTarget == 1 ? "passport" : "passport_holding";
        }
        return uploadTarget == 1 ? "id_card_front" : uploadTarget == 2 ? "id_card_reverse" : "id_card_holding";
    }

    /**
     * The keys are checked in order, and only the first missing one is toasted. Any type other
     * than "2" is checked as an ID card, which needs all three keys.
     */
    private boolean checkImages() {
        if (certificateType == null) {
            ToastUtils.showShortSafe(R.string.Please_input_certificate);
            return false;
        }
        if (TextUtils.equals("2", certificateType)) {
            if (!uploadedKeys.contains("passport")) {
                ToastUtils.showShortSafe(R.string.Please_upload_passport);
                return false;
            }
            if (!uploadedKeys.contains("passport_holding")) {
                ToastUtils.showShortSafe(R.string.Please_upload_passport_on_hand);
                return false;
            }
        } else {
            if (!uploadedKeys.contains("id_card_front")) {
                ToastUtils.showShortSafe(R.string.upload_identify_card_front);
                return false;
            }
            if (!uploadedKeys.contains("id_card_reverse")) {
                ToastUtils.showShortSafe(R.string.upload_identify_card_back);
                return false;
            }
            if (!uploadedKeys.contains("id_card_holding")) {
                ToastUtils.showShortSafe(R.string.upload_id_card_in_hand);
                return false;
            }
        }
        return true;
    }

    private void choosePhoto(int target) {
        if (certificateType == null) {
            ToastUtils.showShortSafe(R.string.Please_input_certificate);
            return;
        }
        // This is stored before the popup opens, because onActivityResult uses it to choose the
        // image view and the upload key.
        uploadTarget = target;
        // The popup gets this fragment as its listener, so its buttons come back through onClick
        // below.
        photoPopup = new PhotoChoosePopup(getActivity(), this);
        photoPopup.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_verify_first_type:
                typePopup = new CertificateTypePopup(getActivity(), this);
                typePopup.show();
                break;
            // These ids and the popup_choose ids below belong to the popups' views, not to this
            // fragment's layout.
            case R.id.popup_certificate_type_id_card:
                typePopup.dismiss();
                setCertificateType("1");
                break;
            case R.id.popup_certificate_type_passport:
                typePopup.dismiss();
                setCertificateType("2");
                break;
            case R.id.fragment_verify_first_front:
                choosePhoto(1);
                break;
            case R.id.fragment_verify_first_back:
                choosePhoto(2);
                break;
            case R.id.fragment_verify_first_hand:
                choosePhoto(3);
                break;
            case R.id.popup_choose_cancel:
                photoPopup.dismiss();
                break;
            case R.id.popup_choose_camera:
                photoPopup.dismiss();
                // The name comes from the current time in milliseconds, so each capture gets a new
                // file in the app's external Pictures directory.
                File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                // getUriForFile succeeds only if this authority matches the one declared for the
                // FileProvider. The content URI lets the camera app write into the app's own file.
                photoUri = FileProvider.getUriForFile(getActivity(), "com.app.mixpay.fileprovider", file);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // This grants the camera app write access to the content URI given as
                // EXTRA_OUTPUT.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(cameraIntent, AppConstants.REQUEST_CODE_TAKE_PHOTO);
                break;
            case R.id.popup_choose_photos:
                photoPopup.dismiss();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), AppConstants.REQUEST_CODE_CHOOSE_PHOTO);
                break;
            case R.id.fragment_verify_first_next:
                // checkImages toasts what is missing, so nothing else is needed when it fails.
                if (checkImages()) {
                    ((VerifyIdentityActivity) getActivity()).showSecondStep(certificateType);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, so the slot and uploadedKeys stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A capture is read from photoUri and a gallery pick from the returned intent's data.
        Uri imageUri = requestCode == AppConstants.REQUEST_CODE_TAKE_PHOTO ? photoUri : data.getData();
        // Slot 1 is the front, slot 2 the back, and any other value the hand photo.
        ImageView target = uploadTarget == 1 ? frontImage : uploadTarget == 2 ? backImage : handImage;
        // Glide shows a copy scaled to 800 pixels, while the upload gets the full image's URI.
        Glide.with(this).load(imageUri).override(800).into(target);
        String key = uploadKey();
        // Since uploadedKeys is a set, picking a photo again for the same slot adds no duplicate,
        // and the new image is uploaded under the same key.
        uploadedKeys.add(key);

        JSONObject body = new JSONObject();
        try {
            body.put("phone", PrefsHelper.getInstance().getString("PHONE"));
            body.put("category", certificateType);
            body.put("btype", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), UploadKYCService.class);
        intent.putExtra("BODY", body.toString());
        intent.putExtra("KEY", key);
        // The service gets the URI as a string, not the image bytes.
        intent.putExtra("VALUE", imageUri.toString());
        getActivity().startService(intent);
    }
}
