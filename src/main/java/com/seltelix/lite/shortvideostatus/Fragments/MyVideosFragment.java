/*
 * Shows the files in the app's download folder in a two-column grid, newest first. onCreateView
 * stores the context, view and folder path in static fields, creates the folder if it is missing,
 * and starts SetData. SetData lists and sorts the files in the background, then attaches a
 * CreationAdapter over their paths on the main thread.
 */
package com.seltelix.lite.shortvideostatus.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltelix.lite.shortvideostatus.Adapters.CreationAdapter;
import com.seltelix.lite.shortvideostatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyVideosFragment extends Fragment {
    public static Context mContext;
    public static CreationAdapter creationAdapter;
    public static String path;
    /**
     * These are static so that the static nested SetData can reach the view and the list.
     */
    static RecyclerView recyclerview;
    static ArrayList<String> creationList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_creation, container, false);
        mContext = getActivity();
        // Installs a VM policy built with no detections, which replaces any VM policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new GridLayoutManager(mContext, 2));

        // The folder that the downloads write: external storage followed by app_name and "/".
        path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";
        File directory = new File(path);

        // Create directory if not exists
        if (!directory.exists())
            directory.mkdir();

        // set data on recycler view from path
        new SetData().execute();

        return view;
    }

    /**
     * As a static nested task it reads path, mContext and recyclerview from the static fields, so
     * onCreateView must set them before execute runs.
     */
    public static class SetData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            File files[] = new File(path).listFiles();
            try {
                // sort file from latest to oldest and add it to arraylist
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File o1, File o2) {

                        // A larger lastModified comes first, so files stamped 200 and 100 are
                        // ordered 200, then 100.
                        if (o1.lastModified() > o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() < o2.lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }

                });
                // Cleared only after the sort succeeds; if listFiles returns null, the sort
                // throws, the catch prints it, and the list keeps its earlier entries.
                creationList.clear();
                for (File file : files) {
                    // Each entry is the file's full path as a string.
                    creationList.add(String.valueOf(file));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // set adapter on our recycler view
            creationAdapter = new CreationAdapter(mContext, creationList);
            // onPostExecute runs on the main thread, where the RecyclerView may be changed.
            recyclerview.setAdapter(creationAdapter);
        }
    }
}
