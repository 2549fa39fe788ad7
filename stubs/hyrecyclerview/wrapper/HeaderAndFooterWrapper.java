// Stand-in for hyrecyclerview's HeaderAndFooterWrapper: the wrapped adapter's items followed by footer views.
package hyrecyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER_TYPE = 200000;
    private final RecyclerView.Adapter mInner;
    private final List<View> mFooters = new ArrayList<>();

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) { mInner = adapter; }

    public void addFootView(View view) { mFooters.add(view); }

    /**
     * Unlike the library's wrapper, this one has no headers and does not stretch footers across
     * all columns of a grid layout.
     */
    public int getItemViewType(int position) {
        int n = mInner.getItemCount();
        return position < n ? mInner.getItemViewType(position) : FOOTER_TYPE + position - n;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE) return new RecyclerView.ViewHolder(mFooters.get(viewType - FOOTER_TYPE)) {};
        return mInner.onCreateViewHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mInner.getItemCount()) mInner.onBindViewHolder(holder, position);
    }

    public int getItemCount() { return mInner.getItemCount() + mFooters.size(); }
}
