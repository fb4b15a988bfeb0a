/*
 * Binds Post2 video entries to tall thumbnail cards, each sized against a 1080 px wide screen. The
 * image is loaded by Glide from the entry's file name, the title is the last path segment, and the
 * size text comes from formatFileSize. Tapping a row calls OnVideoClick.onDownloadedVideo with the
 * full file name, short name and formatted size. The static categoryPosition is one value shared
 * by all instances of this class.
 */
package com.seltelix.lite.shortvideostatus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seltelix.lite.shortvideostatus.Model.Post2;
import com.seltelix.lite.shortvideostatus.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.List;

public class Portrait_VideosAdapter extends RecyclerView.Adapter<Portrait_VideosAdapter.Holder> {

    Context mContext;
    public List<Post2> allcategory;
    OnVideoClick onVideoClick;
    public static int categoryPosition;

    public Portrait_VideosAdapter(Context mContext, List<Post2> allcategory, OnVideoClick onVideoClick) {
        this.mContext = mContext;
        this.allcategory = allcategory;
        this.onVideoClick=onVideoClick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.video_items, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        int width = mContext.getResources().getDisplayMetrics().widthPixels;

        // Portrait cards use a 460 by 600 box at 1080 px, applied to both the image and its
        // container. A 720 px width gives 306 by 400.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 460 / 1080, width * 600 / 1080);
        holder.roundedImageView.setLayoutParams(params);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width * 460 / 1080, width * 600 / 1080);
        holder.rel_lay.setLayoutParams(param);

        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(width * 26 / 1080, width * 26 / 1080);
        holder.download.setLayoutParams(param1);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(width * 110 / 1080, width * 50 / 1080);
        holder.down_box.setLayoutParams(param2);

        // The play icon is a 104 px square at 1080 width, centred over the thumbnail by
        // CENTER_IN_PARENT.
        RelativeLayout.LayoutParams iplay = new RelativeLayout.LayoutParams(width * 104 / 1080, width * 104 / 1080);
        iplay.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.ic_play.setLayoutParams(iplay);

        final String fileName = allcategory.get(position).getFileName();
        // Takes the substring after the final "/", so "/a/b/clip.mp4" becomes "clip.mp4". If there
        // is no slash, -1 + 1 = 0 keeps the full string.
        final String name = fileName.substring(fileName.lastIndexOf("/") + 1);

        holder.roundedImageView.setCornerRadius(width * 20 / 1080);

        Glide.with(mContext).load(fileName).into(holder.roundedImageView);

        holder.file_name.setText(name);

        // A non-numeric getFilesize value makes Long.parseLong throw NumberFormatException while
        // binding.
        holder.file_size.setText(formatFileSize(Long.parseLong(allcategory.get(position).getFilesize())));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the entry up again when clicked, at the position fixed when the row was
                // bound, and formats the size again.
                onVideoClick.onDownloadedVideo(allcategory.get(position).getFileName(), name, formatFileSize(Long.parseLong(allcategory.get(position).getFilesize())));

            }
        });

    }

    @Override
    public int getItemCount() {
        return allcategory.size();
    }

    /**
     * Divides by 1024 step by step and reports the largest unit whose value is above 1, with two
     * decimals. For example, 2048 gives "2.00 KB" and 1073741824 (1024^3) gives "1024.00 MB",
     * since gigaBytes is exactly 1 and fails the strict test. Values up to 1024, and zero or
     * negative ones, print as bytes. The separator follows the default locale.
     */
    public static String formatFileSize(long size) {
        double kiloBytes = size / 1024.0;
        double megaBytes = kiloBytes / 1024.0;
        double gigaBytes = megaBytes / 1024.0;
        double teraBytes = gigaBytes / 1024.0;

        String ret = null;

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        if (teraBytes > 1) {
            ret = decimalFormat.format(teraBytes);
            ret += " TB";
        } else if (gigaBytes > 1) {
            ret = decimalFormat.format(gigaBytes);
            ret += " GB";
        } else if (megaBytes > 1) {
            ret = decimalFormat.format(megaBytes);
            ret += " MB";
        } else if (kiloBytes > 1) {
            ret = decimalFormat.format(kiloBytes);
            ret += " KB";
        } else {
            ret = decimalFormat.format((double) size);
            ret += " Bytes";
        }

        return ret;
    }

    public class Holder extends RecyclerView.ViewHolder {
        RoundedImageView roundedImageView;
        TextView file_name, file_size;
        ImageView download, ic_play;
        LinearLayout down_box;
        RelativeLayout rel_lay;


        public Holder(View itemView) {
            super(itemView);


            roundedImageView = itemView.findViewById(R.id.image);
            rel_lay = itemView.findViewById(R.id.rel_lay);
            ic_play = itemView.findViewById(R.id.ic_play);

            file_name = itemView.findViewById(R.id.file_name);
            file_size = itemView.findViewById(R.id.file_size);

            down_box = itemView.findViewById(R.id.down_box);

            download = itemView.findViewById(R.id.download);
        }
    }


    /**
     * Callbacks implemented by the host; row taps here reach onDownloadedVideo.
     */
    public interface OnVideoClick {
        void onVideoFileClick(String fileName, int position);
        void onVideoFileSelected(String fileName, int position);
        void onDownloadedVideo(String fileName, String name, String size);
    }
}
