/*
 * Binds a list of tone files into RecyclerView rows, showing each name through Share.removeExt and
 * a radio icon that marks the tone whose name equals SELECTED_TONE_NAME in SharedPrefs. Binding
 * the selected row also writes its position to SELECTED_TONE and Share.Tone_Pos. Clicks are passed
 * to the caller's OnItemClickListener with the position. The adapter never changes the selection
 * itself.
 */
package dorbevio.alrmtouch.phapp;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class ToneListAdapter extends RecyclerView.Adapter<ToneListAdapter.MyViewHolder> {

    private List<File> toneList;
    private OnItemClickListener mOnItemClickListener;
    Context context;


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        LinearLayout linearLayout;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.ll_row_tone);
            imageView = view.findViewById(R.id.img_select_tone);
            textView = view.findViewById(R.id.txt_tone_name);

        }
    }


    public ToneListAdapter(Context context, List<File> toneList, OnItemClickListener mOnItemClickListener) {
        this.context = context;
        this.toneList = toneList;
        this.mOnItemClickListener = mOnItemClickListener;

    }

    @Override
    public int getItemCount() {
        return toneList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is reordered or shrinks.
        return position;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.textView.setText(Share.removeExt(context, toneList.get(position).getName()));


        // The stored name is compared with the Share.removeExt form of the file name, so it must
        // be saved in that same form to match.
        if (SharedPrefs.getString(context, SharedPrefs.SELECTED_TONE_NAME).equals(Share.removeExt(context, toneList.get(position).getName()))) {
            // This runs only when the selected row is bound, so the stored position updates only
            // once that row has been bound.
            SharedPrefs.save(context, SharedPrefs.SELECTED_TONE, position);
            Share.Tone_Pos = position;
            holder.imageView.setImageResource(R.drawable.selected_radio_btn);
            holder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.select_tone_radio));
        } else {
            holder.imageView.setImageResource(R.drawable.radio_btn);
            holder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.tone_radio));
        }

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row was bound and is only as current as the
                // last bind.
                mOnItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clap_row_tone_list_item, parent, false));
    }
}
