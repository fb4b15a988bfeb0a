/*
 * Loads the portrait categories and the videos of one chosen category, and shows them as a
 * horizontal category strip above a two-column video grid. initOnlineData gets the Firebase
 * instance ID token and passes it to GetCategory. Its callback fills the category list, picks the
 * category at the index shared with LandscapeFragment, and passes that name to GetVideos, whose
 * callback attaches the video adapter. All state sits in static fields, so the newest instance's
 * views and context receive every callback.
 */
package com.seltelix.lite.shortvideostatus.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.seltelix.lite.shortvideostatus.Activities.DownloadVideosActivity;
import com.seltelix.lite.shortvideostatus.Adapters.Category_Adapter;
import com.seltelix.lite.shortvideostatus.Adapters.Portrait_VideosAdapter;
import com.seltelix.lite.shortvideostatus.Interfaces.OnCommonProgress;
import com.seltelix.lite.shortvideostatus.Model.Post;
import com.seltelix.lite.shortvideostatus.Model.Post2;
import com.seltelix.lite.shortvideostatus.R;
import com.seltelix.lite.shortvideostatus.Utils.GetCategory;
import com.seltelix.lite.shortvideostatus.Utils.GetVideos;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener of both adapters it builds, so category taps and download
 * callbacks arrive here.
 */
public class PortraitFragment extends Fragment implements Category_Adapter.OnCategoryClick, Portrait_VideosAdapter.OnVideoClick {
    /**
     * These fields are static: every instance shares them, and each onCreateView replaces them.
     */
    public static Activity activity;
    public static Context mContext;
    public static RecyclerView vid_recy, cat_recy;
    public static Category_Adapter category_adapter;
    public static Portrait_VideosAdapter videosAdapter;
    public static ProgressDialog progressDialog;
    /**
     * Names derived from the category file names, with duplicates removed.
     */
    public static ArrayList<String> cat_names = new ArrayList<>();
    public static String token;
    /**
     * True after a successful category or video load and false after a failed category load.
     */
    public static Boolean isloaded = false;
    public static OnCommonProgress onCommonProgress;
    public static List<Post> allcategory = new ArrayList<>();
    public static List<Post2> allvideo = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.por_video_frag_layout, container, false);

        mContext = getContext();
        activity = getActivity();
        // Permits all thread-policy operations, disk and network included, on the main thread that
        // runs onCreateView.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The dialog is created before initOnlineData, which shows it immediately.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading Videos...");
        progressDialog.setCancelable(false);

        FirebaseApp.initializeApp(mContext);
        // The Task listeners run later on the main thread, so the RecyclerView fields below are
        // assigned before any result is applied.
        initOnlineData();

        vid_recy = view.findViewById(R.id.vid_recy);
        cat_recy = view.findViewById(R.id.cat_recy);
        // Videos use two columns, and categories use one horizontally scrolling row.
        vid_recy.setLayoutManager(new GridLayoutManager(mContext, 2));
        cat_recy.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        return view;
    }

    /**
     * Runs on creation and on every category tap; it shows the dialog and empties allcategory
     * before either request answers.
     */
    public void initOnlineData() {
        progressDialog.show();
        allcategory.clear();
        FirebaseApp.initializeApp(mContext);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(final InstanceIdResult instanceIdResult) {
                        // This token is stored, but GetVideos below reads the same value straight
                        // from instanceIdResult.
                        token = instanceIdResult.getToken();
                        // The key string is the only difference from LandscapeFragment's request.
                        new GetCategory(mContext, instanceIdResult.getToken(), "Likely_portrait_categories", new OnCommonProgress() {
                            @Override
                            public void OnCommonProgress(boolean status, List<Post> item) {
                                Log.e("AAA", "Response : " + status);
                                if (status) {
                                    // Emptied again so the list holds only this response, whatever
                                    // was added since initOnlineData cleared it.
                                    allcategory.clear();
                                    cat_names.clear();
                                    allcategory.addAll(item);
                                    isloaded = true;
                                    // The shared index may come from the other tab's longer list;
                                    // this list then starts on its first category.
                                    if (Portrait_VideosAdapter.categoryPosition >= item.size()) {
                                        Category_Adapter.selectedPosition = Portrait_VideosAdapter.categoryPosition = 0;
                                    }
                                    for (int i = 0; i < item.size(); i++) {
                                        // For example, "thumbs/Love.png": lastIndexOf("/") is 6,
                                        // so the substring from 7 is "Love.png", and removing
                                        // ".png" leaves "Love".
                                        String img = item.get(i).getFileName();
                                        String name_image = img.substring(img.lastIndexOf("/") + 1);
                                        String cname = name_image.replace(".png", "");
                                        if (cat_names != null) {
                                            // The same base name in two folders is kept once, so
                                            // cat_names may be shorter than allcategory.
                                            if (!cat_names.contains(cname)) {
                                                cat_names.add(cname);
                                            }
                                        }
                                    }
                                    // Posted to the main thread, so the adapter is set there
                                    // whatever thread delivers this callback.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            category_adapter = new Category_Adapter(mContext, allcategory, PortraitFragment.this);
                                            cat_recy.setAdapter(category_adapter);
                                        }
                                    });
                                    // The category is chosen by the index this class and
                                    // LandscapeFragment share through Portrait_VideosAdapter. It
                                    // counts the tiles, so the name is made from the tile's own
                                    // entry, as above.
                                    String selected_image = item.get(Portrait_VideosAdapter.categoryPosition).getFileName();
                                    // Uses the same derivation as the loop, so the tile at the
                                    // shared index supplies the name sent to GetVideos.
                                    String selected_name = selected_image.substring(selected_image.lastIndexOf("/") + 1).replace(".png", "");
                                    new GetVideos(mContext, instanceIdResult.getToken(), selected_name, new OnCommonProgress() {
                                        @Override
                                        public void OnCommonProgress(boolean status, List<Post> item) {

                                        }

                                        @Override
                                        public void OnCommonProgress2(boolean status, List<Post2> item) {
                                            Log.e("AAA", "Response : " + status);
                                            if (status) {
                                                // The video list is replaced only on success; after
                                                // a failure the previous videos remain.
                                                allvideo.clear();
                                                allvideo.addAll(item);
                                                isloaded = true;
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        videosAdapter = new Portrait_VideosAdapter(mContext, allvideo, PortraitFragment.this);
                                                        vid_recy.setAdapter(videosAdapter);
                                                        // Dismissed only once the new adapter is attached,
                                                        // and the non-cancelable dialog blocks the screen
                                                        // until then.
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                            } else {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    }).start();
                                } else {
                                    // After a failed category load, no video request is started.
                                    isloaded = false;
                                    // dismiss() may be called from any thread.
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void OnCommonProgress2(boolean status, List<Post2> item) {

                            }
                        }).start();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Reached when the instance ID token cannot be obtained, so neither loader
                        // runs.
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "No Internet Connection. Please try again..", Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void getUpdateCateList(OnCommonProgress onCommonProgress) {
        // Replaces the listener held in the shared static field.
        PortraitFragment.onCommonProgress = onCommonProgress;
    }

    /**
     * Left empty: selecting or clicking a video does nothing in this fragment.
     */
    @Override
    public void onVideoFileSelected(String message, int pos) {

    }

    @Override
    public void onVideoFileClick(String path, int pos) {

    }

    @Override
    public void onDownloadedVideo(String path, String name, String size) {

        // The extras use the keys "path", "name" and "size", which DownloadVideosActivity has to
        // read under the same names.
        Intent myStatusIntent = new Intent(mContext, DownloadVideosActivity.class);
        myStatusIntent.putExtra("path", path);
        myStatusIntent.putExtra("name", name);
        myStatusIntent.putExtra("size", size);
        startActivity(myStatusIntent);
    }

    @Override
    public void onCategoryFileClick(String cname, int position) {
        // Both statics are also read by LandscapeFragment, so a tap here sets the landscape tab's
        // starting category too.
        Category_Adapter.selectedPosition = position;
        Portrait_VideosAdapter.categoryPosition = position;
        initOnlineData();
    }
}
