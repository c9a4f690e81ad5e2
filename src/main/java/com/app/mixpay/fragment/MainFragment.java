/*
 * Drives a wallet home screen: it fills a banner pager, a bulletin ticker, a price panel and DeFi
 * product sections from HTTP GET responses, and routes taps to other screens. onCreateView binds
 * the views first, then initViews starts the one-time loads and the price loop, then listeners are
 * attached. loadHomeStatus turns server flags into static fields on MyApp, and showEntries reads
 * those fields to show or hide the feature cards. Bulletins fill adList, and each ticker child is
 * tagged with its index so that a tap finds the right entry. DeFi products are filtered, sorted
 * into typed groups and added to defiProductLayout as inflated sections.
 */
package com.app.mixpay.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.adapter.AdPagerAdapter;
import com.app.mixpay.adapter.DefiAdapter;
import com.app.mixpay.adapter.DefiCurrentAdapter;
import com.app.mixpay.adapter.DefiProductAdapter;
import com.app.mixpay.beans.AdBean;
import com.app.mixpay.beans.DefiProductBean;
import com.app.mixpay.listener.ValueCallback;
import com.app.mixpay.ui.AllBaseActivity;
import com.app.mixpay.ui.ORTTransActivity;
import com.app.mixpay.ui.DefiProductActivity;
import com.app.mixpay.ui.LendingActivity;
import com.app.mixpay.ui.MIXCardActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.ui.MsgDetailActivity;
import com.app.mixpay.ui.MsgListActivity;
import com.app.mixpay.ui.QRCodeActivity;
import com.app.mixpay.ui.QRPayActivity;
import com.app.mixpay.ui.ReceiveActivity;
import com.app.mixpay.ui.ScanResultActivity;
import com.app.mixpay.ui.VIPCustomerActivity;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.NotchUtil;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.TextFormatter;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.IndicatorView;
import com.jude.rollviewpager.RollPagerView;

import okhttp3.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for every entry view and as the ValueCallback that the DeFi adapters
 * call with a product id.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, ValueCallback {

    private RollPagerView rollPager;
    private LinearLayout scanLayout,payLayout,otcLayout,earnLayout,saleButton,receiveLayout,otherLayout;
    private RelativeLayout buyUsdtLayout, saleUsdtLayout, loanLayout, mixLayout,defiLayout;
    private ImageView headImage, announceMenu,bottomImage,buyUsdtBgImage;
    private ViewFlipper announceFlipper;
    private TextView usdtCnyPrice, usdtFutureCnyPrice, usdtUsdPrice, btcCnyPrice, btcFutureCnyPrice, btcUsdPrice,usdKeyText,buyUsdtDotText;
    private ScrollView scrollView;
    private RelativeLayout noNetworkLayout;
    private LinearLayout defiProductLayout;
    /**
     * Parsed bulletin entries; the tag on each ticker child is an index into this list, so the
     * list must be the one the ticker was built from.
     */
    private List<AdBean> adList;
    /**
     * Each message reschedules the same "what" value 30 s later and then fetches prices, giving a
     * repeating poll; the loop starts in initViews and stops only when onDestroy removes message
     * 1.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Rescheduling happens before the request, so a failed or slow price call does not
            // stop the loop.
            refreshHandler.sendEmptyMessageDelayed(1, 30000L);
            loadPrices();
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the scan screen started in onClick are handled; the scanned text
        // arrives under the "result_string" extra.
        if (requestCode == AppConstants.REQUEST_CODE_SCAN) {
            if (data != null) {
                String scanContent=data.getExtras().getString("result_string");
                // An empty coin type sends the raw text to the generic result screen; "ALIPAY" and
                // "WEIXIN" go to the QR payment screen; any other detected type goes to the
                // transfer screen, which also receives the type.
                String coinType=CoinUtils.detectCoinType(scanContent);
                if(TextUtils.isEmpty(coinType)){
                    Intent intent = new Intent(getActivity(), ScanResultActivity.class);
                    intent.putExtra("BEAN", scanContent);
                    startActivity(intent);
                }else {
                    if(TextUtils.equals("ALIPAY",coinType)||TextUtils.equals("WEIXIN",coinType)){
                        Intent intent = new Intent(getActivity(), QRPayActivity.class);
                        intent.putExtra("MIXPAY", scanContent);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), ORTTransActivity.class);
                        intent.putExtra("MIXPAY", scanContent);
                        intent.putExtra("COIN_TYPE",coinType);
                        startActivity(intent);
                    }

                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_main_scan_ll:
                // Scanning needs the camera. Without the permission this only requests it, so the
                // user has to tap again after granting.
                AllBaseActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity.hasPermission(Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(mainActivity, QRCodeActivity.class);
                    // The request code here is the one onActivityResult checks to route the
                    // scanned content.
                    startActivityForResult(intent, AppConstants.REQUEST_CODE_SCAN);
                }else{
                    mainActivity.requestPermission(Manifest.permission.CAMERA);
                }
                break;
            case R.id.fragment_main_otc_ll:
                ((MainActivity) getActivity()).switchTab(2, -1);
                break;
            case R.id.fragment_main_pay_ll:
                Intent payIntent = new Intent(getActivity(), ORTTransActivity.class);
                startActivity(payIntent);
                break;
            case R.id.fragment_main_receive_ll:
                Intent receiveIntent = new Intent(getActivity(), ReceiveActivity.class);
                // The receive screen is told to ask for the PIN before it shows anything.
                receiveIntent.putExtra("VERIFY_PIN_CODE", true);
                startActivity(receiveIntent);
                break;
            case R.id.fragment_main_buy_usdt_rl:
                ((MainActivity) getActivity()).switchTab(2, 0);
                break;
            case R.id.fragment_main_sale_button:
                Intent customerIntent = new Intent(getActivity(), VIPCustomerActivity.class);
                startActivity(customerIntent);
                break;
            case R.id.fragment_main_sale_usdt_rl:
                ((MainActivity) getActivity()).switchTab(2, 1);
                break;
            case R.id.fragment_main_loan_rl:
                startActivity(new Intent(getActivity(), LendingActivity.class));
                break;
            case R.id.fragment_main_mix_rl:
                startActivity(new Intent(getActivity(), MIXCardActivity.class));
                break;
            // The DeFi card and the earn entry share one branch and both switch to tab 1.
            case R.id.fragment_main_defi_rl:
            case R.id.fragment_main_earn_ll:
                ((MainActivity) getActivity()).switchTab(1, -1);
                break;
            case R.id.fragment_main_announce_content:
                try {
                    View childView = announceFlipper.getCurrentView();
                    // The tag is the index set in loadBulletins. If there is no current child, the
                    // tag is missing or adList is not loaded yet, the exception sends the user to
                    // the full message list instead.
                    int position = (int) childView.getTag();
                    Intent intent = new Intent(getActivity(), MsgDetailActivity.class);
                    intent.putExtra("NEWS_ID", adList.get(position).getUrl());
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(getActivity(), MsgListActivity.class));
                }
                break;
            case R.id.fragment_main_announce_menu:
                startActivity(new Intent(getActivity(), MsgListActivity.class));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent. bindViews must run before initViews and
        // bindClickListeners, since both read the fields it assigns.
        View view = inflater.inflate(R.layout.fragment_main_layout, null);
        bindViews(view);
        initViews();
        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing message 1 stops the price loop so the handler does not keep polling after the
        // fragment is destroyed.
        refreshHandler.removeMessages(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flipping is paused while the fragment is not in the foreground and restarted in
        // onResume.
        announceFlipper.stopFlipping();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entries are first shown from the flags already stored on MyApp, so the cards appear at
        // once, then loadHomeStatus fetches fresh flags and calls showEntries again.
        showEntries();
        loadHomeStatus();
        try {
            // Any exception from startFlipping is ignored, so a resume still completes.
            announceFlipper.startFlipping();
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView is null before onCreateView, so a visibility change that comes early does not
        // reload anything; the first loads happen in initViews.
        if (getView() != null && isVisibleToUser) {
            loadBulletins();
            loadHomeStatus();
        }
    }

    /**
     * Shows the high-rate type-4 products in a vertical list. Title and description are left as
     * inflated, and taps come back through onValue.
     */
    private void addVerticalDefiList(View parentView,List<DefiProductBean> list) {
        RecyclerView recyclerView = parentView.findViewById(R.id.main_defi_product_view_recycler);
        DefiProductAdapter adapter = new DefiProductAdapter(list);
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadBulletins() {
        String phone = PrefsHelper.getInstance().getString("PHONE");
        // The area code is the text between the first character and the first dash, for example
        // "+852-1234" gives "852"; a number with no dash falls back to "86".
        String areaCode = phone.contains("-") ? phone.substring(1, phone.indexOf("-")) : "86";
        HttpClient.get(String.format("https://backend.example/mixappads/frontend/mainpage/bulletin?areacode=%s&language=%s", areaCode, LocaleUtils.getLanguage(getActivity())), new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject json = new JSONObject(response);
                String list = json.getString("data");
                adList = JsonUtils.parseList(list, AdBean.class);
                // The ticker is stopped and cleared before it is refilled, so repeat loads replace
                // the entries instead of stacking them.
                announceFlipper.stopFlipping();
                announceFlipper.removeAllViews();
                int size = adList.size();
                // At most five bulletins are shown, but adList keeps every parsed entry, and the
                // tags 0 to 4 still index it directly.
                if (size > 5) size = 5;
                for (int i = 0; i < size; i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_fliper, null);
                    view.setTag(i);
                    TextView textView=view.findViewById(R.id.textview_announce);
                    textView.setText(adList.get(i).getPagename());
                    announceFlipper.addView(view);
                }
                announceFlipper.startFlipping();
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    private void loadDefiProducts() {
        HttpClient.get("https://backend.example/mixapp/defi/products/1/200", new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject rObj = new JSONObject(response);
                JSONObject dataObj = rObj.getJSONObject("data");
                List<DefiProductBean> list = JsonUtils.parseList(dataObj.getString("list"), DefiProductBean.class);
                Iterator<DefiProductBean> iterator=list.iterator();

                while (iterator.hasNext()){
                    DefiProductBean bean=iterator.next();
                    // Products that are inactive, whose buy coin equals "usdt3", or whose
                    // annualized rate string is exactly "30" or "60" are removed before grouping.
                    if(!bean.isIsActive()||TextUtils.equals("usdt3",bean.getBuyCoin())||TextUtils.equals("30",bean.getAnnualizedRate())||TextUtils.equals("60",bean.getAnnualizedRate())){
                        iterator.remove();
                    }
                }
                // showDefiProducts runs only for a non-empty list. It appends views without
                // clearing defiProductLayout, so it relies on this method being called once per
                // view creation.
                if (list != null && list.size() > 0) {
                    showDefiProducts(list);
                }
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    private void loadBanners() {
        String phone = PrefsHelper.getInstance().getString("PHONE");
        // The area code is derived the same way as in loadBulletins.
        String areaCode = phone.contains("-") ? phone.substring(1, phone.indexOf("-")) : "86";
        HttpClient.get(String.format("https://backend.example/mixappads/frontend/mainpage/banner?areacode=%s&language=%s", areaCode, LocaleUtils.getLanguage(getActivity())), new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                LogUtils.logDebug("MAINADBean  "+response);
                JSONObject json = new JSONObject(response);
                String list = json.getString("data");
                // This local list shadows the adList field, so banners never replace the bulletin
                // entries that ticker taps index into.
                List<AdBean> adList = JsonUtils.parseList(list, AdBean.class);
                AdPagerAdapter adapter = new AdPagerAdapter(adList, getActivity());
                rollPager.setAdapter(adapter);
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    private void loadPrices() {
        String url = "https://backend.example/mixapp/pay/powercharge/getprice";
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject result = new JSONObject(response);
                JSONObject data = result.getJSONObject("data");
                // CNY prices are shown as received, with a "¥ " prefix and no number formatting.
                btcCnyPrice.setText("¥ " + data.getString("btccny"));
                btcFutureCnyPrice.setText("¥ " + data.getString("btct1cny"));
                usdtCnyPrice.setText("¥ " + data.getString("usdtcny"));
                usdtFutureCnyPrice.setText("¥ " + data.getString("usdtt1cny"));
                String usdtPrice=data.getString("usdtusd");
                String btcPrice=data.getString("btcusd");
                // If either USD price string is exactly "0", the whole USD row is hidden,
                // including its label; otherwise both prices are shown with a "$ " prefix.
                if(TextUtils.equals("0",usdtPrice)||TextUtils.equals("0",btcPrice)) {
                    usdKeyText.setVisibility(View.GONE);
                    usdtUsdPrice.setVisibility(View.GONE);
                    btcUsdPrice.setVisibility(View.GONE);
                }else {
                    usdKeyText.setVisibility(View.VISIBLE);
                    usdtUsdPrice.setVisibility(View.VISIBLE);
                    btcUsdPrice.setVisibility(View.VISIBLE);
                    usdtUsdPrice.setText("$ " + usdtPrice);
                    btcUsdPrice.setText("$ " + btcPrice);
                }
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    private void loadHomeStatus() {
        // The stored phone is URL-encoded because it can contain characters such as "+" or "-"
        // (see the area-code parsing).
        String url = "https://backend.example/mixapp/frontend/mainpage/show?phone=" + Uri.encode(PrefsHelper.getInstance().getString("PHONE"));
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onSuccess(String resultJson) throws Exception {
                // A successful response hides the no-network overlay left by an earlier failure
                // and shows the content again.
                noNetworkLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                LogUtils.logDebug("TabSResult", resultJson);
                JSONObject jsonObject = new JSONObject(resultJson);
                jsonObject = jsonObject.getJSONObject("data");
                // Each feature flag is an integer, and only the value 1 turns the feature on; a
                // missing key throws from getInt and leaves the earlier MyApp values unchanged.
                int mixCard = jsonObject.getInt("mixcard");
                int otcbuy = jsonObject.getInt("otcbuy");
                int otcsell = jsonObject.getInt("otcsell");
                int mixlending = jsonObject.getInt("mixlending");
                int powerchargeprice = jsonObject.getInt("powerchargeprice");
                int defi = jsonObject.getInt("defi");
                // These flags are static on MyApp, so they outlive this fragment and are what
                // showEntries reads, also on a later onResume.
                MyApp.mixCardEnabled = mixCard == 1;
                MyApp.otcBuyEnabled = otcbuy == 1;
                MyApp.otcSellEnabled = otcsell == 1;
                MyApp.lendingEnabled = mixlending == 1;
                MyApp.defiEnabled = defi == 1;
                MyApp.powerChargePriceEnabled = powerchargeprice == 1;
                showEntries();
            }

            @Override
            public void onFailure(Request call, IOException e) {
                ToastUtils.showShortSafe(R.string.failure);
                // The scroll view is not hidden here, so the overlay is shown over whatever
                // content was there before.
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        // The pager indicator uses one drawable for the selected page and another for the rest.
        rollPager.setHintView(new IndicatorView(getActivity(), R.drawable.shape_indicator_select, R.drawable.shape_indicator_normal));
        int statusBarHeight = NotchUtil.getStatusBarHeightPx(getActivity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
        // The header image is pushed below the status bar: the left margin is 28 dp and the top
        // margin is the status bar height plus 10 dp. For example, with a 72 px status bar at
        // density 3, the top margin is 72 + 30 = 102 px. The bottom margin is a raw 10 px.
        layoutParams.setMargins(CoinUtils.dpToPx(getActivity(), 28.0F), statusBarHeight + CoinUtils.dpToPx(getActivity(), 10.0F), 0, 10);
        headImage.setLayoutParams(layoutParams);
        loadBanners();
        loadBulletins();
        // Locales that are not Chinese get the English bottom artwork; Chinese locales keep the
        // artwork set in the layout.
        if (!LocaleUtils.isChinese(getActivity()))
            bottomImage.setImageResource(R.mipmap.cloud_bottom_en);
        // Banners, bulletins and DeFi products are loaded once per view creation. Prices use the
        // handler loop instead, started here.
        loadDefiProducts();
        // The first message runs at once, so prices load now, and every later message comes from
        // handleMessage.
        refreshHandler.sendEmptyMessage(1);
    }

    //绑定点击事件
    private void bindClickListeners() {
        // Every entry shares this fragment's onClick, which dispatches on the view id.
        scanLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        receiveLayout.setOnClickListener(this);
        otcLayout.setOnClickListener(this);
        buyUsdtLayout.setOnClickListener(this);
        saleUsdtLayout.setOnClickListener(this);
        loanLayout.setOnClickListener(this);
        mixLayout.setOnClickListener(this);
        defiLayout.setOnClickListener(this);
        announceFlipper.setOnClickListener(this);
        announceMenu.setOnClickListener(this);
        saleButton.setOnClickListener(this);
        earnLayout.setOnClickListener(this);
    }

    private boolean isHigherPriority(DefiProductBean o1, DefiProductBean o2) {
        if (o1.getProductType() == 4)
            return true;
        else if (o2.getProductType() == 4)
            return false;
        else if (o1.getProductType() == 2)
            return true;
        return o1.getProductType() == o1.getProductType();
    }

    private void addHorizontalDefiList(View parentView,List<DefiProductBean> list) {
        // Fills a section with the type-1 products in a horizontally scrolling list under the
        // limited-offer title and description.
        TextView title=parentView.findViewById(R.id.main_defi_product_view_title);
        TextView desc=parentView.findViewById(R.id.main_defi_product_view_desc);
        title.setText(getString(R.string.Defi_limited));
        desc.setText(getString(R.string.Defi_limited_desc));
        RecyclerView recyclerView = parentView.findViewById(R.id.main_defi_product_view_recycler);
        DefiAdapter adapter = new DefiAdapter(list);
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showDefiProducts(List<DefiProductBean> list) {
        // Products are sorted into four groups by product type: type 4 goes to the vertical list,
        // type 1 to the horizontal list, and type 2 to either the gold card or the grid. Other
        // types are dropped.
        List<DefiProductBean> upProductList = new ArrayList<>();
        List<DefiProductBean> currentList = new ArrayList<>();
        List<DefiProductBean> horizontalList = new ArrayList<>();
        DefiProductBean goldProduct = null;
        for (int i = 0; i < list.size(); i++) {
            DefiProductBean o = list.get(i);
            if (o.getProductType() == 4)
                upProductList.add(o);
            else if (o.getProductType() == 2) {
                // A type-2 product whose URL is "index" and whose buy coin is not "usdt3" becomes
                // the gold card; if several match, the last one in the list wins.
                if (TextUtils.equals("index", o.getProductUrl())&&!TextUtils.equals("usdt3",o.getBuyCoin())) {
                    goldProduct = o;
                } else {
                    // Other type-2 products fill the two-column grid, except those whose URL is
                    // "chia".
                    if (!TextUtils.equals("chia", o.getProductUrl()))
                        currentList.add(o);
                }
            } else if (o.getProductType() == 1) {
                o.getBuyEndTime();
                horizontalList.add(o);
            }
        }
        // All three comparators sort by annualized rate in descending order, parsed as BigDecimal,
        // so "12.5" comes before "8". If a rate does not parse, the comparator returns -1 and puts
        // o1 first.
        Collections.sort(upProductList, new Comparator<DefiProductBean>() {
            @Override
            public int compare(DefiProductBean o1, DefiProductBean o2) {
                try {
                    BigDecimal bd1 = new BigDecimal(o2.getAnnualizedRate());
                    BigDecimal bd2 = new BigDecimal(o1.getAnnualizedRate());
                    return bd1.compareTo(bd2);
                } catch (Exception e) {
                    return -1;
                }
            }
        });
        // Only the two highest-rate type-4 products are kept.
        if(upProductList.size()>2)
            upProductList=upProductList.subList(0,2);
        Collections.sort(currentList, new Comparator<DefiProductBean>() {
            @Override
            public int compare(DefiProductBean o1, DefiProductBean o2) {
                try {
                    BigDecimal bd1 = new BigDecimal(o2.getAnnualizedRate());
                    BigDecimal bd2 = new BigDecimal(o1.getAnnualizedRate());
                    return bd1.compareTo(bd2);
                } catch (Exception e) {
                    return -1;
                }
            }
        });
        Collections.sort(horizontalList, new Comparator<DefiProductBean>() {
            @Override
            public int compare(DefiProductBean o1, DefiProductBean o2) {
                try {
                    BigDecimal bd1 = new BigDecimal(o2.getAnnualizedRate());
                    BigDecimal bd2 = new BigDecimal(o1.getAnnualizedRate());
                    return bd1.compareTo(bd2);
                } catch (Exception e) {
                    return -1;
                }
            }
        });
        // Sections are appended in a fixed order: the gold card, the horizontal list (only when
        // topPriorityGem is set), the vertical list, the grid, then the horizontal list (when
        // topPriorityGem is not set). Empty groups add no section.
        if (list.size() > 0) {
            defiProductLayout.setVisibility(View.VISIBLE);
            long tmpNow = System.currentTimeMillis();
            long tmpEnd = 0;
            boolean topPriorityGem = (tmpNow - tmpEnd) <= 0;
            LayoutInflater inflater=LayoutInflater.from(getActivity());
            if (goldProduct != null) {
                View view = inflater.inflate(R.layout.main_defi_product_gold, null);
                bindGoldProduct(view, goldProduct);
                defiProductLayout.addView(view);
            }
            if (topPriorityGem && horizontalList.size() > 0) {
                View view = inflater.inflate(R.layout.main_defi_product_view, null);
                addHorizontalDefiList(view,horizontalList);
                defiProductLayout.addView(view);
            }
            if (upProductList.size() > 0) {
                View view = inflater.inflate(R.layout.main_defi_product_view, null);
                addVerticalDefiList(view,upProductList);
                defiProductLayout.addView(view);
            }
            if (currentList.size() > 0) {
                View view = inflater.inflate(R.layout.main_defi_product_view, null);
                addFlexibleSavingsView(view,currentList);
                defiProductLayout.addView(view);
            }
            if (!topPriorityGem && horizontalList.size() > 0) {
                View view = inflater.inflate(R.layout.main_defi_product_view, null);
                addHorizontalDefiList(view,horizontalList);
                defiProductLayout.addView(view);
            }
        }

    }

    //显示对应入口
    public void showEntries() {
        // Before the view exists the fields are unbound, so nothing is updated; onResume and
        // loadHomeStatus call this again later.
        if (getView() != null) {
            //OTC
            if (MyApp.otcBuyEnabled) buyUsdtLayout.setVisibility(View.VISIBLE);
            else buyUsdtLayout.setVisibility(View.GONE);
            if (MyApp.otcSellEnabled) saleUsdtLayout.setVisibility(View.VISIBLE);
            else saleUsdtLayout.setVisibility(View.GONE);
            //借贷
            if (MyApp.lendingEnabled) loanLayout.setVisibility(View.VISIBLE);
            else loanLayout.setVisibility(View.GONE);
            //MIX卡
            if (MyApp.mixCardEnabled) mixLayout.setVisibility(View.VISIBLE);
            else mixLayout.setVisibility(View.GONE);
            //DEFI
            if (MyApp.defiEnabled) defiLayout.setVisibility(View.GONE);
            else defiLayout.setVisibility(View.GONE);
            // When only the sell card is visible, its margins are cleared so it fills the row
            // alone.
            if (MyApp.otcSellEnabled && !MyApp.otcBuyEnabled) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) saleUsdtLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                saleUsdtLayout.setLayoutParams(layoutParams);
            }
            // When only the buy card is visible, its margins are cleared and it switches to its
            // background image with the dot text hidden.
            if (!MyApp.otcSellEnabled && MyApp.otcBuyEnabled) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buyUsdtLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                buyUsdtLayout.setLayoutParams(layoutParams);
                buyUsdtBgImage.setVisibility(View.VISIBLE);
                buyUsdtDotText.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Fills a section with the flexible-savings title and description and shows the products in a
     * two-column grid.
     */
    private void addFlexibleSavingsView(View parentView, List<DefiProductBean> list) {
        TextView title=parentView.findViewById(R.id.main_defi_product_view_title);
        TextView desc=parentView.findViewById(R.id.main_defi_product_view_desc);
        title.setText(getString(R.string.Flexible_savings));
        desc.setText(getString(R.string.Flexible_saving_detail));
        RecyclerView recyclerView = parentView.findViewById(R.id.main_defi_product_view_recycler);
        DefiCurrentAdapter adapter = new DefiCurrentAdapter(list);
        adapter.setListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fills the gold card from one product: the title follows the locale, and the minimum purchase
     * and the reward each show an amount followed by a coin.
     */
    private void bindGoldProduct(View parentView, DefiProductBean bean) {
        TextView mineCoinText = parentView.findViewById(R.id.main_defi_product_gold_rate);
        TextView titleText = parentView.findViewById(R.id.main_defi_product_gold_title);
        TextView buyMinText = parentView.findViewById(R.id.main_defi_product_gold_min);
        TextView yesterdayProfitText = parentView.findViewById(R.id.main_defi_product_gold_reward);
        TextView goUpNowText = parentView.findViewById(R.id.main_defi_product_gold_up_now);
        try {
            if (LocaleUtils.isChinese(getActivity())) {
                titleText.setText(bean.getName());
            } else {
                titleText.setText(bean.getNameEn());
                // In other locales the English name is used and the Chinese description view is
                // hidden.
                parentView.findViewById(R.id.main_defi_product_gold_des_cn).setVisibility(View.GONE);
            }
            mineCoinText.setText(bean.getMineCoin());
            String buyMinStr = bean.getMinBuyAmount() + " " + TextFormatter.stripDigits(bean.getBuyCoin().toUpperCase());
            SpannableString minSpan = new SpannableString(buyMinStr);
            // The span starts one character past the amount, just after the space. For example, an
            // amount of "100" starts it at index 4, so only the coin suffix is drawn at 12 dp
            // while the amount keeps the layout's size.
            minSpan.setSpan(new AbsoluteSizeSpan(CoinUtils.dpToPx(getActivity(), 12.0F)), bean.getMinBuyAmount().length() + 1, buyMinStr.length(), 0);
            buyMinText.setText(minSpan);
            String yesterdayProfitStr = bean.getYesterday10000SharesReward() + " " + TextFormatter.stripDigits(bean.getRewardCoin().toUpperCase());
            SpannableString profitSpan = new SpannableString(yesterdayProfitStr);
            profitSpan.setSpan(new AbsoluteSizeSpan(CoinUtils.dpToPx(getActivity(), 12.0F)), bean.getYesterday10000SharesReward().length() + 1, yesterdayProfitStr.length(), 0);
            yesterdayProfitText.setText(profitSpan);
            // The tap handler is set last, so an exception earlier in the try block leaves the
            // button without a listener and the remaining fields as inflated.
            goUpNowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onValue, the same path the list adapters use, so every DeFi tap
                    // opens the product page the same way.
                    onValue(bean.getId());
                }
            });
        } catch (Exception e) {

        }
    }



    @Override
    public void onValue(Object value) {
        Intent intent = new Intent(getActivity(), DefiProductActivity.class);
        // The value must be an Integer product id; any other object makes the cast throw.
        intent.putExtra("PRODUCT_ID", (int) value);
        startActivity(intent);
    }

    /**
     * Every field used elsewhere is assigned here from the inflated layout; this must run before
     * any other method touches the views.
     */
    private void bindViews(View view) {
        rollPager = view.findViewById(R.id.fragment_main_viewpager);
        scanLayout = view.findViewById(R.id.fragment_main_scan_ll);
        payLayout = view.findViewById(R.id.fragment_main_pay_ll);
        receiveLayout = view.findViewById(R.id.fragment_main_receive_ll);
        otcLayout = view.findViewById(R.id.fragment_main_otc_ll);
        buyUsdtLayout = view.findViewById(R.id.fragment_main_buy_usdt_rl);
        saleUsdtLayout = view.findViewById(R.id.fragment_main_sale_usdt_rl);
        loanLayout = view.findViewById(R.id.fragment_main_loan_rl);
        mixLayout = view.findViewById(R.id.fragment_main_mix_rl);
        headImage = view.findViewById(R.id.fragment_main_head_img);
        defiLayout = view.findViewById(R.id.fragment_main_defi_rl);
        announceMenu = view.findViewById(R.id.fragment_main_announce_menu);
        announceFlipper = view.findViewById(R.id.fragment_main_announce_content);
        saleButton = view.findViewById(R.id.fragment_main_sale_button);
        usdtCnyPrice = view.findViewById(R.id.fragment_main_usdt_cny_price);
        usdtFutureCnyPrice = view.findViewById(R.id.fragment_main_usdt_future_cny_price);
        usdtUsdPrice = view.findViewById(R.id.fragment_main_usdt_usd_price);
        btcCnyPrice = view.findViewById(R.id.fragment_main_btc_cny_price);
        btcFutureCnyPrice = view.findViewById(R.id.fragment_main_btc_future_cny_price);
        btcUsdPrice = view.findViewById(R.id.fragment_main_btc_usd_price);
        scrollView = view.findViewById(R.id.fragment_main_scroll);
        noNetworkLayout = view.findViewById(R.id.fragment_main_no_network);
        usdKeyText = view.findViewById(R.id.fragment_main_usd_key);
        bottomImage = view.findViewById(R.id.fragment_main_bottom_img);
        buyUsdtDotText = view.findViewById(R.id.fragment_main_buy_usdt_dot_tv);
        buyUsdtBgImage = view.findViewById(R.id.fragment_main_buy_usdt_bg);
        earnLayout = view.findViewById(R.id.fragment_main_earn_ll);
        defiProductLayout = view.findViewById(R.id.fragment_main_defi_product_rl);
    }
}
