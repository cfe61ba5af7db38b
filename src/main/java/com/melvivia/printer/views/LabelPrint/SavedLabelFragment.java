/*
 * Shows saved label templates in a grid and opens the tapped one in LabelPrintActivity. When
 * Config.USERNAME is set, the entries are cloud object keys fetched page by page through
 * downLoadMarker into listObject. Otherwise they are template files found under
 * Config.RootFilePath plus filePath[0], wrapped as LabelListItem objects in mData1. onCreateView
 * runs before onViewCreated, so filePath is filled before MyAsyncTask, onResume or refresh read
 * it. MyAsyncTask builds the matching adapter once; refresh, load-more and onResume then reload on
 * worker threads and post adapter updates back through srl.
 */
package com.melvivia.printer.views.LabelPrint;

import adapter.MyListAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.GridViewWithHeaderAndFooter;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.CustomController.SwipeRefGridView;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.AppUtils;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.networkInfoUtil;
import com.melvivia.printer.views.oss.app.Config;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class SavedLabelFragment extends Fragment {
    private TopBar mTopbar;
    private ImageView logo_imageView;
    /**
     * Static, so every instance of this fragment shares it, and each onViewCreated replaces it.
     */
    private static LabelOperation labelOperation;
    private GridViewWithHeaderAndFooter listView;
    private SwipeRefGridView srl;
    /**
     * Only one of these two adapters is created, in onPostExecute, chosen by whether
     * Config.USERNAME is set; the other stays null.
     */
    private MyListAdapter<String> myListAdapterStr = null;
    private MyListAdapter<LabelListItem> myListAdapterApp = null;

    private List<LabelListItem> mData1 = null;
    /**
     * Paths of local template files; item clicks index it by grid position, so its order must
     * match mData1.
     */
    private ArrayList<String> labelFilePath = new ArrayList<>();
    private Intent itImage = new Intent();
    private String prefix;
    public String hh;
    /**
     * filePath1 keeps the relative suffix, and onCreateView rebuilds filePath from it at the same
     * index, so both arrays need the same length.
     */
    public final String[] filePath1 = new String[]{"/template"};
    public final String[] filePath = new String[]{"/template"};
    /**
     * Built when the fragment object is constructed, so it uses Config.USERNAME as it was at that
     * moment.
     */
    public final String[] yunfilePath = new String[]{Config.USERNAME + "/template/"};
    /**
     * Cloud keys shown in the grid; downLoadMarker replaces it with a new list on each online
     * call.
     */
    private ArrayList<String> listObject = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_saved_label, viewGroup, false);

        // Example: a USERNAME of "abc" gives "/melvivia/abc/template", and null gives
        // "/melvivia/local/template".
        for(int i = 0; i < filePath.length; i++){
            if(Config.USERNAME == null){
                filePath[i] =  "/melvivia"+ "/local" +filePath1[i];
            }else{
                filePath[i] =  "/melvivia"+ "/" + Config.USERNAME +filePath1[i];
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopbar = view.findViewById(R.id.topbar_savedLabel);
        mTopbar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {

            }

            @Override
            public void clickRightButton() {

            }
        });

        logo_imageView = view.findViewById(R.id.saved_label_image1);
        // The layout's own logo stays unless the package name differs from the one tested here.
        if(!Objects.equals(AppUtils.getPackageName(SavedLabelFragment.this.getContext()), "com.melvivia.printer")){
            logo_imageView.setImageBitmap(AdjustPicture.drawable2Bitmap(this.getResources().getDrawable(R.mipmap.eml)));
        }

        // These checks run after the package test, so for these app names their logo replaces any
        // set just above.
        if (Objects.equals(AppUtils.getAppName(SavedLabelFragment.this.getContext()), "VillacorpPrint")) {
            logo_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logo_imageView.setImageBitmap(AdjustPicture.drawable2Bitmap(this.getResources().getDrawable(R.mipmap.villacorp_logo_2023)));
        }

        if (Objects.equals(AppUtils.getAppName(SavedLabelFragment.this.getContext()), "Niostar")){
            logo_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logo_imageView.setImageBitmap(AdjustPicture.drawable2Bitmap(this.getResources().getDrawable(R.mipmap.niostar_logo)));
        }

        listView = view.findViewById(R.id.list_app);
        srl = view.findViewById(R.id.Main_srLayoutNewsList);
        //Add footerView
        View footerView = LayoutInflater.from(this.getContext()).inflate(R.layout.listview_pullup_footer_blank, null,false);
        listView.addFooterView(footerView);
        mData1 = new ArrayList<>();
        // labelOperation is static; the cloud paths call into it. It is made offline too (it
        // opens no connection), so a listing after the network comes back finds it.
        try {
            labelOperation = new LabelOperation(this.getActivity().getApplicationContext(), this.getActivity() );
        } catch (InterruptedException e) {
            // If construction is interrupted, labelOperation keeps its previous value, which is
            // null the first time.
            e.printStackTrace();
        }
        listObject = new ArrayList<>();

        // Loads the first data set off the UI thread; the adapter exists only after onPostExecute,
        // and onResume skips reloading until then.
        new MyAsyncTask().execute(0);
        initSwipeRefresh();
        addListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // False on the first resume if MyAsyncTask has not yet built an adapter.
        if(myListAdapterStr != null || myListAdapterApp != null){
            if(Config.USERNAME != null){
                // Listing is network I/O, so it runs on a worker thread and the adapter update is
                // posted back through srl, as in onRefresh.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With fewer than 10 entries the listing restarts (a null marker starts
                        // it over); otherwise it appends entries after the last loaded key.
                        if(listObject.size() < 10){
                            downLoadMarker(null);
                        }else{
                            downLoadMarker(listObject.get(listObject.size()-1));
                        }
                        srl.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    myListAdapterStr.setmData(listObject);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                myListAdapterStr.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }else{
                mData1.clear();
                labelFilePath = ReadWriteFile.findLabelFile(Config.RootFilePath + filePath[0]);
                // mData1 was just cleared, so this holds whenever at least one file is found; for
                // example 3 files give 3 new items, and none found leaves the list empty.
                if (labelFilePath.size() != mData1.size()) {
                    for (int i = 0; i < labelFilePath.size(); i++) {
                        mData1.add(new LabelListItem(labelFilePath.get(i)));
                    }
                }
                myListAdapterApp.notifyDataSetChanged();
            }
        }
    }

    private void addListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itImage = new Intent(getActivity(), LabelPrintActivity.class);
                if(Config.USERNAME != null){
                    // In cloud mode the key comes from the tag on the clicked item's image view,
                    // not from a list.
                    itImage.putExtra("LabelUserTemplateMap", (String) view.findViewById(R.id.img_icon).getTag());
                }else{
                    // Local mode passes the path at the clicked position, relying on labelFilePath
                    // and mData1 sharing order.
                    itImage.putExtra("LabelLocalTemplateMap", labelFilePath.get(position));
                }
                startActivity(itImage);
            }
        });
    }

    /**
     * doInBackground fills the data for the current mode; onPostExecute runs on the UI thread and
     * builds the adapter for it.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        // 执行异步任务
        @Override
        protected String doInBackground(Integer... params) {
            if(Config.USERNAME != null){
                // Cloud mode starts from the first page, so a null marker is passed.
                downLoadMarker(null);
            }else{
                mData1.clear();
                labelFilePath = ReadWriteFile.findLabelFile(Config.RootFilePath + filePath[0]);
                if (labelFilePath != null) {
                    for (int i = 0; i < labelFilePath.size(); i++) {
                        mData1.add(new LabelListItem(labelFilePath.get(i)));
                    }
                }
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
          }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Picks the adapter by the same USERNAME test used in doInBackground.
            if(Config.USERNAME != null){
                // The adapter is given listObject itself; later downLoadMarker results are handed
                // over with setmData.
                myListAdapterStr = new MyListAdapter<String>(getContext(), labelOperation, listObject, R.layout.label_grid_item) {
                    @Override
                    public void bindView(MyListAdapter.ViewHolder holder, String data) throws Exception {
                        holder.loadViewAsync(R.id.img_icon, R.id.txt_aname, data);
                    }
                };
                listView.setAdapter(myListAdapterStr);
            }else{
                // mData1 is handed in here; later reloads refill mData1 and then call
                // notifyDataSetChanged on this adapter.
                myListAdapterApp = new MyListAdapter<LabelListItem>((ArrayList < LabelListItem >) mData1, R.layout.label_grid_item, getContext()) {
                    @Override
                    public void bindView(MyListAdapter.ViewHolder holder, LabelListItem obj) {
                        try {
                            holder.setImageByGlide(R.id.img_icon, R.id.txt_aname, obj.getFilePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                listView.setAdapter(myListAdapterApp);
            }
        }
    }

    private void initSwipeRefresh(){
        srl.setColorSchemeResources(R.color.AppMainColor);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page in cloud mode and rescans the folder in
                // local mode, with the slow part on a worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(Config.USERNAME != null){
                            downLoadMarker(null);
                            srl.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        myListAdapterStr.setmData(listObject);
                                        myListAdapterStr.notifyDataSetChanged();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The spinner is stopped outside the try, so it stops even
                                    // when setmData throws.
                                    srl.setRefreshing(false);
                                }
                            });
                        }else{
                            // Only the folder scan runs on the worker thread; labelFilePath is
                            // reassigned here, while mData1 is rebuilt later on the UI thread.
                            labelFilePath = ReadWriteFile.findLabelFile(Config.RootFilePath + filePath[0]);
                            srl.post(new Runnable() {
                                @Override
                                public void run() {
                                    // mData1 is emptied and refilled inside the posted runnable,
                                    // so the adapter's list only changes on the UI thread.
                                    mData1.clear();
                                    for (int i = 0; i < labelFilePath.size(); i++) {
                                        mData1.add(new LabelListItem(labelFilePath.get(i)));
                                    }
                                    myListAdapterApp.notifyDataSetChanged();
                                    srl.setRefreshing(false);
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        // Load-more appends the next page after the last loaded key; only cloud mode fetches
        // anything.
        srl.setOnLoadListener(new SwipeRefGridView.OnLoadListener() {
            @Override
            public void onLoad() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(Config.USERNAME != null){
                            // Needs at least two loaded keys; with zero or one it just clears the
                            // loading state.
                            if(listObject.size() > 1){
                                downLoadMarker(listObject.get(listObject.size()-1));
                                srl.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            myListAdapterStr.setmData(listObject);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        myListAdapterStr.notifyDataSetChanged();
                                        srl.setLoading(false);
                                    }
                                });
                            }else{
                                srl.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        srl.setLoading(false);
                                    }
                                });
                            }
                        }

                        }
                }).start();
            }
        });
    }

    /**
     * Lists cloud objects on the calling thread. A null marker starts over; a non-null marker
     * appends results after that key. The result is a new list put in listObject, so the list the
     * adapter holds is not changed here; callers hand it over on the UI thread. Offline calls
     * change nothing.
     */
    public void downLoadMarker(String nextMarker){
        if (networkInfoUtil.isNetworkConnected(this.getContext())) {
            ArrayList<String> listed = new ArrayList<>();
            if(nextMarker != null){
                // Example: with 10 keys loaded and the 10th as marker, the new list holds those 10
                // followed by the next page.
                listed.addAll(listObject);
            }
            for (int i = 0; i < yunfilePath.length; i++) {
                // prefix is a field, so it keeps the last prefix listed after the loop ends.
                prefix = yunfilePath[i];
                listed.addAll(labelOperation.listWithMarker(prefix, nextMarker));
            }
            // The new list replaces listObject only after every prefix has been listed.
            listObject = listed;
        }
    }
}
