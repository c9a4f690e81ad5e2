/*
 * Shows a selectable list of phone area codes, each with a country name in the app's language and
 * its "+prefix". The row whose "+prefix" equals selectedCode (default "+86") gets a highlight
 * colour, and every other row is white. A tap sends the row's displayed code text to
 * SelectCallback, in the same "+86" form that setSelectedCode takes. The context and language code
 * are captured when rows are created and then used by binding.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.AreaCodeBean;
import com.app.mixpay.listener.SelectCallback;
import com.app.mixpay.utils.LocaleUtils;

import java.util.List;

public class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.AreaCodeViewHolder> {

    private Context context;
    private List<AreaCodeBean> areaCodes;
    private SelectCallback listener;
    private String languageCode;
    /**
     * Must include the leading "+", because binding compares it with "+" plus the numeric prefix.
     * Setting it does not refresh rows that are already bound; they change when they are next
     * bound, for example after setAreaCodes.
     */
    private String selectedCode = "+86";

    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    class AreaCodeViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView codeText;
        RelativeLayout container;

        public AreaCodeViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.adapter_area_code_name);
            codeText = itemView.findViewById(R.id.adapter_area_code_code);
            container = itemView.findViewById(R.id.adapter_area_code_rl);

        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding only runs once a list has been set.
        return (areaCodes != null) ? areaCodes.size() : 0;
    }

    public void setListener(SelectCallback listener) {
        this.listener = listener;
    }

    public void setAreaCodes(List<AreaCodeBean> areaCodes) {
        this.areaCodes = areaCodes;
        // Replaces the whole list and redraws every row, which also applies a changed
        // selectedCode.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AreaCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        // The language is read again for each new holder, and binding uses the most recently read
        // value.
        languageCode = LocaleUtils.getLanguage(context);

        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_area_code, null);
        return new AreaCodeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AreaCodeViewHolder holder, int position) {

        AreaCodeBean areaCodeBean = areaCodes.get(position);
        // Only "CH", "KO" and "JA" choose a localized name; any other language shows the English
        // name.
        if (TextUtils.equals("CH", languageCode)) {
            holder.nameText.setText(areaCodeBean.getCn());
        } else if (TextUtils.equals("KO", languageCode)) {
            holder.nameText.setText(areaCodeBean.getKr());
        } else if (TextUtils.equals("JA", languageCode)) {
            holder.nameText.setText(areaCodeBean.getJp());
        } else {
            holder.nameText.setText(areaCodeBean.getEn());
        }

        // The prefix is an int, so 86 is shown as "+86".
        int code = areaCodeBean.getMobilenoprefix();
        holder.codeText.setText("+" + code);

        Resources resources = context.getResources();
        // Both branches set a colour because holders are recycled: with selectedCode "+86", the
        // row for 86 gets the highlight colour, and a reused row for 44 is reset to white.
        if (TextUtils.equals(this.selectedCode, "+" + code)) {
            holder.container.setBackgroundColor(resources.getColor(R.color.background_color_ly));
        } else {
            holder.container.setBackgroundColor(resources.getColor(R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // Sends the shown text (for example "+86") rather than the bean, so the caller
                    // receives the code in the same form as selectedCode. A tap with no listener
                    // set is ignored.
                    listener.onSelect(holder.codeText.getText().toString());
                }
            }
        });
    }
}
