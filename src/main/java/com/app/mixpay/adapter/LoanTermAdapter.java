/*
 * Lists loan terms as selectable labels, each built from a length and a unit name. The adapter
 * keeps one selected index, starting at the first term. A tap moves the selection, redraws every
 * row and reports the new index to the callback. setTerms replaces the list without resetting the
 * index.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.LoanTermBean;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.utils.TimeUtils;

import java.util.List;

/**
 * 借币期限适配器
 * */
public class LoanTermAdapter extends RecyclerView.Adapter<LoanTermAdapter.LoanTermHolder> {

    private List<LoanTermBean> terms;
    private ResultCallback<Object> listener;
    private Context context;
    /**
     * Compared with each bound position and never checked against the list size, so if a new list
     * is shorter than this index no row shows as selected.
     */
    private int selectedIndex = 0;

    public LoanTermAdapter(ResultCallback<Object> listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if(terms != null){
            return terms.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public LoanTermHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_terms_loan,null);
        return new LoanTermHolder(view);
    }

    public void setTerms(List<LoanTermBean> terms){
        this.terms = terms;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull LoanTermHolder holder, final int position) {

        LoanTermBean term = terms.get(position);
        // The length is followed directly by the unit name from TimeUtils with no space; for
        // example, 30 and a unit named "天" give "30天".
        StringBuilder labelStg = new StringBuilder("" + term.getHowlong());
        labelStg.append(TimeUtils.getUnitName(term.getUnit(),context));
        Resources resources = context.getResources();
        holder.label.setText(labelStg.toString());

        // Both the selected state and the text colour are set on every bind, so a recycled row
        // never keeps the previous row's highlight.
        if(selectedIndex == position){
            holder.label.setSelected(true);
            holder.label.setTextColor(resources.getColor(R.color.white));
        } else {
            holder.label.setSelected(false);
            holder.label.setTextColor(resources.getColor(R.color.text_blue_ly));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged rebinds all rows so the old highlight is cleared, and the
                // listener then receives the index rather than the bean.
                selectedIndex = position;
                notifyDataSetChanged();
                if(listener != null){
                    listener.onResult(selectedIndex);
                }
            }
        });
    }

    class LoanTermHolder extends RecyclerView.ViewHolder{

        private TextView label;

        public LoanTermHolder(View view){
            super(view);
            label = view.findViewById(R.id.adapter_loan_term_content);
        }
    }
}
