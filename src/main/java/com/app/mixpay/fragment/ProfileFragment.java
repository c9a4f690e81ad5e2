/*
 * Shows the logged-in phone number and sends each account entry to its screen. onCreateView keeps
 * the phone label and makes this fragment the click listener of every id in ENTRY_IDS. onResume
 * reloads the phone from preferences and, like setUserVisibleHint once a view exists, sets whether
 * the electricity entry is visible from a flag held in MyApp. onClick maps the tapped id to an
 * activity class and starts it, while the message and about entries build their own intents with
 * an extra.
 */
package com.app.mixpay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.ui.ContactUsActivity;
import com.app.mixpay.ui.CouponActivity;
import com.app.mixpay.ui.InviteAndShareActivity;
import com.app.mixpay.ui.MIXCardActivity;
import com.app.mixpay.ui.MsgListActivity;
import com.app.mixpay.ui.MyOrderActivity;
import com.app.mixpay.ui.PayElectricityActivity;
import com.app.mixpay.ui.SecurityActivity;
import com.app.mixpay.ui.SettingActivity;
import com.app.mixpay.ui.VerifyStatusActivity;
import com.app.mixpay.ui.WebActivity;
import com.app.mixpay.utils.PrefsHelper;

/**
 * The "mine" tab (MainActivity pager index 4): the logged-in phone and the entries to the
 * account screens.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private TextView phoneText;

    /**
     * Each id here gets this fragment as its listener, so an id added to the switch in onClick
     * must also be listed here or its taps never arrive. Each id must exist in fragment_profile,
     * because findViewById returns null for a missing one and the setOnClickListener call then
     * throws.
     */
    private static final int[] ENTRY_IDS = {
            R.id.fragment_profile_security, R.id.fragment_profile_setting, R.id.fragment_profile_order,
            R.id.fragment_profile_coupon, R.id.fragment_profile_message, R.id.fragment_profile_invite,
            R.id.fragment_profile_contact, R.id.fragment_profile_card, R.id.fragment_profile_identity,
            R.id.fragment_profile_electricity, R.id.fragment_profile_about};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        phoneText = view.findViewById(R.id.fragment_profile_phone);
        for (int id : ENTRY_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The phone is read again on every resume, so a change made on another screen shows when
        // the user comes back.
        phoneText.setText(PrefsHelper.getInstance().getString("PHONE"));
        // The flag can change while other screens are in front, so the entry's visibility is set
        // again on each resume.
        showEntries();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, while getView() is still null, and showEntries
        // uses the view without a check; onResume covers that case later.
        if (getView() != null && isVisibleToUser) {
            showEntries();
        }
    }

    /** The electricity entry is shown while the back end's powerchargeprice flag (read by the home page) is on. */
    private void showEntries() {
        getView().findViewById(R.id.fragment_profile_electricity).setVisibility(MyApp.powerChargePriceEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each case that breaks sets target; the two cases that need an extra start their own
        // intent and return.
        Class<?> target;
        switch (v.getId()) {
            case R.id.fragment_profile_security:
                target = SecurityActivity.class;
                break;
            case R.id.fragment_profile_setting:
                target = SettingActivity.class;
                break;
            case R.id.fragment_profile_order:
                target = MyOrderActivity.class;
                break;
            case R.id.fragment_profile_coupon:
                target = CouponActivity.class;
                break;
            case R.id.fragment_profile_message:
                // The questions list; the bulletins are reached from the home page's notice.
                startActivity(new Intent(getActivity(), MsgListActivity.class).putExtra("QA", true));
                return;
            case R.id.fragment_profile_invite:
                target = InviteAndShareActivity.class;
                break;
            case R.id.fragment_profile_contact:
                target = ContactUsActivity.class;
                break;
            case R.id.fragment_profile_card:
                target = MIXCardActivity.class;
                break;
            case R.id.fragment_profile_identity:
                // The status screen opens identity verification itself while none was submitted.
                target = VerifyStatusActivity.class;
                break;
            case R.id.fragment_profile_electricity:
                // A new plan; the form's "My plans" link opens the list.
                target = PayElectricityActivity.class;
                break;
            case R.id.fragment_profile_about:
                // WebActivity shows the about page in the user's language.
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("ABOUT", ""));
                return;
            default:
                // Any other id does nothing.
                return;
        }
        // Reached only through a break, so target is always set here.
        startActivity(new Intent(getActivity(), target));
    }
}
