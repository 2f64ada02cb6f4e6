// Stand-in for the Android support library's RecyclerView: a platform ListView whose rows are
// made and bound by a RecyclerView.Adapter, each row keeping its ViewHolder for reuse.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RecyclerView extends ListView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<?> adapter) {
        super.setAdapter(adapter.listAdapter);
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final BaseAdapter listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return Adapter.this.getItemId(position);
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                VH holder = convertView == null
                        ? onCreateViewHolder(parent, 0) : (VH) convertView.getTag();
                // The holder is kept on the row's tag, so an adapter that sets its own tag on
                // itemView breaks reuse here; the support library keeps it in the row's layout
                // params instead.
                holder.itemView.setTag(holder);
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return -1;
        }

        public final void notifyDataSetChanged() {
            listAdapter.notifyDataSetChanged();
        }
    }
}
