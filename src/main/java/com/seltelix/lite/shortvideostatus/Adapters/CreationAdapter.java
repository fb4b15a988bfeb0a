/*
 * Shows saved video files from a list of file paths as thumbnails with play, share and delete
 * controls. Each bind sizes the views against a 1080 px wide screen and loads the thumbnail from
 * the path with Glide. It also wires three click handlers, and each one reads paths at the bound
 * position. Play and share hand the file to other apps through implicit intents. Delete asks for
 * confirmation in a dialog, removes the file, starts MyVideosFragment.SetData and redraws the
 * list.
 */
package com.seltelix.lite.shortvideostatus.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seltelix.lite.shortvideostatus.Fragments.MyVideosFragment;
import com.seltelix.lite.shortvideostatus.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.ViewHolder> {

    Context context;
    ArrayList<String> paths;

    public CreationAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public CreationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreationAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.creation_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final CreationAdapter.ViewHolder holder, final int position) {

        // Every size below is a fraction of the screen width over 1080. For example, the 104/1080
        // play button is 104 px on a 1080 px screen and 69 px on a 720 px one.
        int width = context.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 104 / 1080, width * 104 / 1080);
        params.addRule(RelativeLayout.CENTER_IN_PARENT  );
        holder.play.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width * 46 / 1080, width * 50 / 1080);
        // One LayoutParams object is set on both icons, so share and delete always get the same 46
        // by 50 size (at 1080 px).
        holder.share.setLayoutParams(params1);
        holder.delete.setLayoutParams(params1);


        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width * 460 / 1080, width * 602 / 1080);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.rel.setLayoutParams(param);

        // The corner radius scales the same way: 27 px at a width of 1080.
        holder.iv_profile.setCornerRadius(width * 27 / 1080);

        Glide.with(context).load(paths.get(position)).into(holder.iv_profile);

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The stored path is a file path, so it is given as a file Uri. The type is always
                // video/mp4, whatever the file's extension.
                intent.setDataAndType(Uri.fromFile(new File(paths.get(position))), "video/mp4");
                context.startActivity(intent);

            }
        });


        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.fromFile(new File(paths.get(position)));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "\nLet Me Recommend You This Application\n\n" +
                        "https://play.google.com/store/apps/details?id=" + "com.seltelix.lite.shortvideostatus" + "\n\n");
                // The grant flag lets the receiving app read the attached file Uri. The text extra
                // and the video stream travel in the same intent, so a target may use either.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("video/*");
                // The chooser makes the system show an app picker each time instead of a saved
                // default.
                context.startActivity(Intent.createChooser(shareIntent, "Choose one"));
            }
        });


        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog uses both screen dimensions against a 1080 by 1920 reference. On a
                // 1080x1920 screen the box is 870 by 450 px and each button is 150 by 80.
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;

                final Dialog delete_dialog = new Dialog(context);
                delete_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                delete_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                delete_dialog.setContentView(R.layout.delete_dialog_layout);

                View main_lay = delete_dialog.findViewById(R.id.popup);
                LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(width * 870 / 1080, height * 450 / 1920);
                main_lay.setLayoutParams(dialogParams);

                ImageView no = delete_dialog.findViewById(R.id.no);
                ImageView yes = delete_dialog.findViewById(R.id.yes);

                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width * 150 / 1080, height * 80 / 1920);
                no.setLayoutParams(buttonParams);
                yes.setLayoutParams(buttonParams);

                // The listeners are attached after show() and still take effect, because the views
                // already exist once setContentView has run.
                delete_dialog.show();

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete_dialog.dismiss();
                    }
                });

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first. The file is deleted only if it still exists, so
                        // a file that is already gone raises nothing here.
                        delete_dialog.dismiss();

                        File myFile = new File(paths.get(position));

                        if (myFile.exists())
                            myFile.delete();

                        // Starts the fragment's SetData task and tells the adapter to redraw. The
                        // paths list itself is not edited in this method.
                        new MyVideosFragment.SetData().execute();
                        notifyDataSetChanged();
                    }
                });
            }
        });


    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView iv_profile;
        ImageView play, share, delete;
        RelativeLayout rel;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_profile = itemView.findViewById(R.id.iv_profile);
            play = itemView.findViewById(R.id.play);
            rel = itemView.findViewById(R.id.rel);
            share = itemView.findViewById(R.id.share);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
