/*
 * Turns card-related codes from the server into user-facing strings from the app's string
 * resources. getTransTypeText matches a whole status word such as PAID or FAIL and falls back to
 * the raw code. getFlowTypeText matches only a two-character numeric prefix and falls back to a
 * generic Other string. Both are stateless and read resources through the given Context on each
 * call, so the text follows that Context's current locale.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.app.mixpay.R;

public class CardStatusTexts {
    /**
     * TextUtils.equals is null-safe, so a null transType matches no branch and comes back as null
     * through the final else. Any unrecognised code, for example REFUND, is returned unchanged
     * rather than translated.
     */
    public static String getTransTypeText(String transType, Context ctx) {
        Resources resources = ctx.getResources();
        String transStatusTxt = "";
        if (TextUtils.equals("WAIT", transType))
            transStatusTxt = resources.getString(R.string.card_trans_type_one);
        else if (TextUtils.equals("PROCESS", transType))
            transStatusTxt = resources.getString(R.string.card_trans_type_two);
        else if (TextUtils.equals("PAID", transType))
            transStatusTxt = resources.getString(R.string.card_trans_type_three);
        else if (TextUtils.equals("SUBBANK", transType))
            transStatusTxt = resources.getString(R.string.card_trans_type_four);
        else if (TextUtils.equals("SUCC", transType))
            transStatusTxt = resources.getString(R.string.card_trans_type_five);
        else if (TextUtils.equals("FINISH", transType))
            transStatusTxt = resources.getString(R.string.card_trans_type_six);
        else if (TextUtils.equals("AUTH", transType))
            transStatusTxt = resources.getString(R.string.card_trans_type_seven);
        else if (TextUtils.equals("FAIL", transType))
            transStatusTxt = resources.getString(R.string.card_trans_type_eight);
        else if (TextUtils.equals("CLOSED", transType))
            transStatusTxt = resources.getString(R.string.card_trans_type_nine);
        else
            transStatusTxt = transType;

        return transStatusTxt;
    }


    /**
     * 根据卡片流水类型获取文字描述
     *
     * @param s 流水类型码，只取前两位
     */
    public static String getFlowTypeText(final String s, Context ctx) {
        // s must be non-null, because s.length() is called before any check. Codes of two
        // characters or fewer are compared as they are, so "1" is not treated as "01" and ends up
        // as Other.
        String transCode = s;
        // Longer codes keep only their first two characters: "0412" becomes "04" and selects
        // card_flow_type_four.
        if (s.length() > 2)
            transCode = s.substring(0, 2);
        Resources resources = ctx.getResources();
        String flowTypeText = "";
        if (TextUtils.equals("01", transCode))
            flowTypeText =resources.getString( R.string.card_flow_type_one);
        else if (TextUtils.equals("02", transCode))
            flowTypeText = resources.getString( R.string.card_flow_type_two);
        else if (TextUtils.equals("03", transCode))
            flowTypeText = resources.getString( R.string.card_flow_type_three);
        else if (TextUtils.equals("04", transCode))
            flowTypeText = resources.getString( R.string.card_flow_type_four);
        else if (TextUtils.equals("05", transCode))
            flowTypeText = resources.getString( R.string.card_flow_type_five);
        else if (TextUtils.equals("06", transCode))
            flowTypeText = resources.getString( R.string.card_flow_type_six);
        else if (TextUtils.equals("07", transCode))
            flowTypeText = resources.getString( R.string.card_flow_type_seven);
        else if (TextUtils.equals("08", transCode))
            flowTypeText = resources.getString( R.string.card_flow_type_eight);
        else if (TextUtils.equals("09", transCode))
            flowTypeText = resources.getString( R.string.card_flow_type_nine);
        else
            flowTypeText = resources.getString( R.string.Other);

        return flowTypeText;
    }
}
