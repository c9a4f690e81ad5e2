/*
 * Lists AdBean entries by page name. Tapping an entry opens MsgDetailActivity and passes that
 * entry's URL under the NEWS_ID key. The context comes from the constructor rather than from the
 * parent view. It is used both to inflate rows and to start the activity, so it has to be able to
 * start activities.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.AdBean;
import com.app.mixpay.ui.MsgDetailActivity;

import java.util.List;

public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.MsgViewHolder> {

    private Context context;
    private List<AdBean> items;

    public MsgListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    public void setItems(List<AdBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public MsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_msg_list,null);
        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MsgViewHolder holder, int position) {
        // Rows are only bound once getItemCount is positive, which needs a non-null list.
        if(items != null){
            AdBean newsContentBean = items.get(position);
            holder.title.setText(newsContentBean.getPagename());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MsgDetailActivity.class);
                // Only the URL string is passed, not the bean, so the detail screen has nothing
                // else from this entry.
                intent.putExtra("NEWS_ID",items.get(position).getUrl());
                context.startActivity(intent);
            }
        });
    }

    class MsgViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView time;

        public MsgViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.adapter_msg_list_title);
            time = itemView.findViewById(R.id.adapter_msg_list_time);
        }
    }
}
