/*
 * Builds the pages of a rolling banner from a list of AdBean, loading each image URL with Glide
 * into a rounded-corner view. Tapping a page routes by the bean's page name: an "http" name opens
 * a web-style screen, and any other name picks a tab of MainActivity or a screen. A name
 * containing ">" keeps only the part after the first ">" and sends an "http" result to the
 * download screen instead. Tab routing needs the adapter's context to be the MainActivity, and the
 * OTC and lending entries also depend on flags in MyApp.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.beans.AdBean;
import com.app.mixpay.ui.DefiProductActivity;
import com.app.mixpay.ui.InviteAndShareActivity;
import com.app.mixpay.ui.MIXCardActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.ui.ReceiveActivity;
import com.app.mixpay.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.List;

public class AdPagerAdapter extends StaticPagerAdapter {

    private List<AdBean> adBeans;
    private Context context;
    private RequestOptions requestOptions;

    public AdPagerAdapter(List<AdBean> adBeans, Context context) {
        this.adBeans = adBeans;
        this.context = context;

        // One RequestOptions is built here and shared by every page, so each banner image gets
        // corners of radius 20 pixels without building new options per page.
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(20));
    }

    @Override
    public View getView(ViewGroup container, final int position) {

        View adView = LayoutInflater.from(context).inflate(R.layout.adapter_ad, null);
        ImageView imageView = adView.findViewById(R.id.adapter_ad_img);

        // The position is always below getCount, so it indexes a real entry; the URL is logged
        // before it is loaded.
        String loadUrl = adBeans.get(position).getUrl();
        LogUtils.logDebug("我要加载的广告url是" + loadUrl);

        Glide.with(context)
                .load(loadUrl)
                .apply(requestOptions)
                .into(imageView);

        // The position is final, so each page's listener keeps the index of the banner it was
        // built for.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAdPage(position);
            }
        });
        return adView;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        if (adBeans != null) {
            return adBeans.size();
        }
        return 0;
    }

    //打开广告界面
    private void openAdPage(int position) {
        AdBean adBean = adBeans.get(position);
        String pageName = adBean.getPagename();
        boolean useDownloadPage = false;
        if (pageName.contains(">")) {
            pageName = pageName.split(">", -1)[1];
            useDownloadPage = true;
        }

        // Empty names and names that do not start with "http" (which "https" also matches) are
        // treated as in-app destinations.
        if (TextUtils.isEmpty(pageName) ||
                !pageName.startsWith("http")) {
            // In-app routing runs only when the context is the MainActivity; from any other
            // context the tap does nothing. A name that matches none of the cases below also does
            // nothing.
            if (context instanceof MainActivity) {
                if (TextUtils.equals("assets", pageName)) {
                    ((MainActivity) context).switchTab(3, -1);
                } else if (TextUtils.equals("OTC", pageName)) {
                    // The OTC tab opens when either buying or selling is enabled, and the tap is
                    // ignored when both are off.
                    if (!MyApp.otcBuyEnabled && !MyApp.otcSellEnabled) {
                        return;
                    }
                    ((MainActivity) context).switchTab(2, -1);
                } else if (TextUtils.equals("lending", pageName)) {
                    // The lending banner goes ahead only while lending is enabled, and then
                    // shows the same tab as "assets".
                    if (!MyApp.lendingEnabled) {
                        return;
                    }
                    ((MainActivity) context).switchTab(3, -1);
                } else if (TextUtils.equals("Mix card", pageName)) {
                    // "Mix card" starts its own activity rather than switching a tab.
                    Intent activityIntent = new Intent(context, MIXCardActivity.class);
                    context.startActivity(activityIntent);
                } else if (TextUtils.equals("finance", pageName)) {
                    ((MainActivity) context).switchTab(1, -1);
                } else if (TextUtils.equals("receive", pageName.toLowerCase())) {
                    Intent receiveIntent = new Intent(context, ReceiveActivity.class);
                    // The receive screen is started with VERIFY_PIN_CODE set to true.
                    receiveIntent.putExtra("VERIFY_PIN_CODE", true);
                    context.startActivity(receiveIntent);
                }

            }
        } else {
            // A web address taken from after a ">" goes to the download screen, and a plain web
            // address goes to the banner screen; in both cases the address travels in the intent
            // extra.
            if (useDownloadPage) {
                Intent detailIntent = new Intent(context, DefiProductActivity.class);
                detailIntent.putExtra("DOWNLOAD_URL", pageName);
                context.startActivity(detailIntent);
            } else {
                Intent bannerIntent = new Intent(context, InviteAndShareActivity.class);
                bannerIntent.putExtra("BEAN", pageName);
                context.startActivity(bannerIntent);
            }
        }
    }
}
