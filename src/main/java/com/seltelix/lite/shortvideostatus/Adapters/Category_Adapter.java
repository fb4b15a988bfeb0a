/*
 * Binds a list of Post items to category chips in a RecyclerView, each sized against the screen
 * width and showing a Glide-loaded icon from the item's file name plus a label from the fixed
 * labels array. The static selectedPosition decides which row gets the pressed background, and it
 * is shared by every instance of the adapter. Taps go back to the host through OnCategoryClick.
 */
package com.seltelix.lite.shortvideostatus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seltelix.lite.shortvideostatus.Model.Post;
import com.seltelix.lite.shortvideostatus.R;

import java.util.List;

public class Category_Adapter extends RecyclerView.Adapter<Category_Adapter.Holder>{

    Context mContext;
    List<Post> allcategory;
    OnCategoryClick onCategoryClick;
    /**
     * This field is static, so it starts at 0, which highlights the first row. One value serves
     * all instances, and a new value only shows once the rows are bound again.
     */
    public static int selectedPosition;

    /**
     * Looked up by adapter position, so row text comes from here and not from the Post data.
     */
    String[] labels = {"Love","Sad"};

    public Category_Adapter(Context mContext, List<Post> allcategory, OnCategoryClick onCategoryClick) {
        this.mContext = mContext;
        this.allcategory = allcategory;
        this.onCategoryClick=onCategoryClick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.cat_items, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        int width = mContext.getResources().getDisplayMetrics().widthPixels;

        // Sizes scale from a 1080 px wide reference. On a 720 px screen this gives 720*280/1080 =
        // 186 by 720*100/1080 = 66 px, with integer division rounding down.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 280 / 1080, width * 100 / 1080);
        holder.main_lay.setLayoutParams(params);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width * 80 / 1080, width * 80 / 1080);
        holder.cat_img.setLayoutParams(param);

        final String fileName = allcategory.get(position).getFileName();

        // Both branches set a background, so a recycled row never keeps the highlight of the item
        // it showed before.
        if (selectedPosition == position){
            holder.main_lay.setBackground(mContext.getResources().getDrawable(R.drawable.slider_press));
        }
        else
            holder.main_lay.setBackground(mContext.getResources().getDrawable(R.drawable.slider));

        holder.cat_name.setText(labels[position]);

        Glide.with(mContext).load(fileName).into(holder.cat_img);

         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the file name and the position captured when this row was bound.
                onCategoryClick.onCategoryFileClick(fileName, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return allcategory.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView cat_img;
        TextView cat_name;
        LinearLayout main_lay;

        public Holder(View itemView) {
            super(itemView);

            main_lay = itemView.findViewById(R.id.main_lay);
            cat_img = itemView.findViewById(R.id.cat_img);
            cat_name = itemView.findViewById(R.id.cat_name);

        }
    }

    public interface OnCategoryClick {
        void onCategoryFileClick(String fileName, int position);
    }
}
