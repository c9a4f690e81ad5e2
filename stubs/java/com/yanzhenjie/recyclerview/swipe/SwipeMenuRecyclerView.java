// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), which the registry does not serve: a RecyclerView with footer views and load-more when the list is scrolled to its end.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike SwipeRecyclerView, items here get no swipe menus or drag and there are no header views.
 * Load-more is checked only under a LinearLayoutManager (a GridLayoutManager counts, being one),
 * so a StaggeredGridLayoutManager never triggers it.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** The footer that shows the load-more state. */
    public interface LoadMoreView {
        void onLoading();

        void onLoadFinish(boolean dataEmpty, boolean hasMore);
    }

    private final FooterAdapter footers = new FooterAdapter();
    private LoadMoreView loadMoreView;
    private LoadMoreListener loadMoreListener;
    private boolean autoLoadMore;
    private boolean loading;
    private boolean hasMore;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Footers follow the adapter's items, in the order added. */
    public void addFooterView(View view) {
        footers.views.add(view);
        footers.notifyItemInserted(footers.views.size() - 1);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter == null ? null : new ConcatAdapter(adapter, footers));
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /** Ends a load; more loads come only while hasMore is true. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        if (loadMoreView != null) {
            loadMoreView.onLoadFinish(dataEmpty, hasMore);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!autoLoadMore || loading || !hasMore || loadMoreListener == null
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            loading = true;
            if (loadMoreView != null) {
                loadMoreView.onLoading();
            }
            loadMoreListener.onLoadMore();
        }
    }

    private static class FooterAdapter extends Adapter<ViewHolder> {
        final List<View> views = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = views.get(viewType);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return views.size();
        }
    }
}
