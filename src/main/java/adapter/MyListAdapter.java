/*
 * Acts as a generic base for list adapters: it holds an ArrayList of items, reuses rows through a
 * ViewHolder that caches child-view lookups, and leaves filling each row to the subclass's
 * bindView. After binding, getView can highlight the selected row and, for the label template
 * layout, copies the shown name back into the LabelListItem and shows or hides a per-row menu.
 * ViewHolder also reads label template files, parses either of two JSON formats, and shows their
 * thumbnail and name; one variant also records new files in Realm. The loader used for cached
 * reads and deletes is static, so all instances share it.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.CustomController.SmoothCheckBox;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.LabelPrint.labelFile;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyListAdapter<T> extends BaseAdapter {
    /**
     * Static and set only by the LabelOperation constructor. removeMemDisk, getLabel and
     * loadViewAsync need that constructor to have run in some instance first, and each later such
     * instance replaces the loader for all of them.
     */
    private static AsyncDataLoader dataLoader;
    private static LabelOperation labelOperation;
    private ArrayList<T> mData = new ArrayList<T>();
    private int mLayoutRes;
    /**
     * The row to highlight when temDirList is on; it starts at 0, so the first row is highlighted
     * until another is chosen.
     */
    private int selectedPosition = 0;
    private boolean temDirList = false;
    private Context context = null;
    private boolean isManagedState = false;

    public MyListAdapter() {
    }

    public MyListAdapter(Context context, LabelOperation labelOperation, ArrayList<T> data, int layoutRes) {
        this.mLayoutRes = layoutRes;
        this.context = context;
        MyListAdapter.labelOperation = labelOperation;
        // The list is kept by reference, so add, remove and clear also change the caller's list.
        mData = data;
        dataLoader = new AsyncDataLoader(context,labelOperation);
    }

    public MyListAdapter(Context context,boolean templist, ArrayList<T> data, int layoutRes) {
        this.context = context;
        mData = data;
        mLayoutRes = layoutRes;
        temDirList = templist;
    }
    public MyListAdapter(ArrayList<T> data, int layoutRes) {
        mData = data;
        mLayoutRes = layoutRes;
    }
    public MyListAdapter(ArrayList<T> data, int layoutRes, Context context) {
        mData = data;
        mLayoutRes = layoutRes;
    }


    @Override
    public int getCount() {
        // Checks for null because setmData can store a null list.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {

        // Positions at or beyond the size return null instead of throwing, so bindView can receive
        // a null item.
        if (mData.size() > position) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.bind(parent.getContext(), convertView, parent, mLayoutRes, position);
        try {
            // Any exception from the subclass is printed and swallowed, so the row is still
            // returned with whatever was bound before the failure.
            bindView(holder, getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        View v = holder.getItemView();
        // Runs after bindView, so it overrides any background the subclass set. The selected row
        // gets bg_gray and main-color text in text_group_listitem; other rows get a fixed light
        // gray with near-black text.
        if (temDirList) {
            if (selectedPosition == position) {
                v.setBackgroundColor(parent.getContext().getResources().getColor(R.color.bg_gray));

                TextView textview = v.findViewById(R.id.text_group_listitem);
                if (textview != null) {
                    textview.setTextColor(parent.getContext().getResources().getColor(R.color.AppMainColor));
                }
            } else {
                v.setBackgroundColor(Color.parseColor("#EBECF0"));
                TextView textview = v.findViewById(R.id.text_group_listitem);
                if (textview != null) {
                    textview.setTextColor(Color.parseColor("#202020"));
                }
            }

        }

        // Items in this layout must be LabelListItem; the cast fails otherwise.
        if (mLayoutRes == R.layout.label_template_list) {
            LabelListItem data = (LabelListItem) mData.get(position);
            // Copies whatever text bindView put into txt_aname back into the item, which is what
            // getTitle later returns.
            data.setaName( holder.getText(R.id.txt_aname));
            if(isManagedState){
                // In managed state the row's menu is shown and the checkbox mirrors the item's
                // isChecked flag; otherwise the menu is hidden.
                v.findViewById(R.id.list_menu).setVisibility(View.VISIBLE);
                ((SmoothCheckBox)v.findViewById(R.id.label_checkbox)).setChecked(data.isChecked);
            }else{
                v.findViewById(R.id.list_menu).setVisibility(View.GONE);
            }

        }
        return v;
    }
    public void setManagedState(boolean isManaged){
        this.isManagedState = isManaged;
        // Invalidated rather than changed, so every visible row is rebuilt and shows or hides its
        // menu.
        notifyDataSetInvalidated();

    }
    public boolean isManagedState(){
        return this.isManagedState;
    }
    public void setmData(ArrayList<T> mData) throws IOException {
        if (this.mData == null) {
            this.mData = new ArrayList<T>();
        }
        // The new list replaces the old reference outright; a null argument leaves the adapter
        // reporting zero rows.
        this.mData = mData;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Turns highlighting on for good; nothing in this class turns it back off.
        temDirList = true;
        //判断选择位置是否改变
        if (this.selectedPosition != position) {
            this.selectedPosition = position;
            // Only a real change triggers a redraw, so setting the same position twice does
            // nothing.
            notifyDataSetInvalidated();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void add(T item) {
        if (mData == null) {
            mData = new ArrayList<T>();
        }
        mData.add(item);
        notifyDataSetChanged();
    }

    public void add(int location, T item) {
        if (mData == null) {
            mData = new ArrayList<T>();
        }
        // ArrayList.add throws if location is greater than the current size.
        mData.add(location, item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        if (mData != null) {
            // Removes the first element equal to item; observers are notified even when nothing
            // matched.
            this.mData.remove(item);
        }
        notifyDataSetChanged();
    }

    public void remove(int location) {
        // An index at or beyond the size is ignored, but observers are still notified.
        if (mData != null && mData.size() > location) {
            this.mData.remove(location);
        }
        notifyDataSetChanged();
    }
    public void removeMemDisk(int location,String key) throws IOException {
        if (mData != null && mData.size() > location) {
            this.mData.remove(location);
            // The cached entry is deleted only when the row index was in range, so an out-of-range
            // index leaves the cache untouched.
            dataLoader.delFromMemDisk(key);
        }
        notifyDataSetChanged();
    }
    public String getLabel(String key) throws IOException {

        return dataLoader.getFromMemDisk(key);
    }
    public String getTitle(int location){
        // Assumes the item at location is a LabelListItem; the name is the one copied from
        // txt_aname in getView.
        return ((LabelListItem) mData.get(location)).getaName();
    }

    public void clear() {
        if (mData != null) {
            this.mData.clear();
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {

        /**
         * Caches lookups by view id, so findViewById runs once per id per row.
         */
        private SparseArray<View> mViews = new SparseArray<View>();
        private View item;
        private Context context;
        private int position;

        private ViewHolder(Context context, ViewGroup parent, int layoutRes) {
            this.context = context;
            // Inflated with attachToRoot false so the list can attach the row itself; the holder
            // is stored as the row's tag so later binds can recover it.
            View itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            itemView.setTag(this);
            this.item = itemView;
        }

        public static ViewHolder bind(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder(context, parent, layoutRes);
            } else {
                // A recycled convertView must have been inflated by this holder, or the tag cast
                // fails.
                holder = (ViewHolder) convertView.getTag();
                holder.item = convertView;
            }
            holder.position = position;
            return holder;
        }

        public <T extends View> T getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                // When an id is missing, null is cached, so later lookups for that id call
                // findViewById again.
                view = item.findViewById(id);
                mViews.put(id, view);
            }
            // Unchecked cast: asking for the wrong view type fails with a ClassCastException where
            // the result is used.
            return (T) view;
        }

        public View getItemView() {
            return item;
        }

        public int getItemPosition() {
            return position;
        }

        public String getText(int id) {
            View view = getView(id);
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
            // Non-text views and missing ids both read as an empty string.
            return "";
        }

        public ViewHolder setText(int id, CharSequence value) {
            View view = getView(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(value);
            }
            return this;
        }

        public ViewHolder setImageResource(int id, int resid) {
            View view = getView(id);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resid);
            } else {
                // Views that are not images get the resource as their background instead.
                view.setBackgroundResource(resid);
            }
            return this;
        }

        public ViewHolder setImage(int id, Bitmap value) {
            View view = getView(id);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(value);
            } else {
                // Views that are not images are only painted white; the bitmap is not used.
                view.setBackgroundColor(Color.WHITE);
            }
            return this;
        }
        /**
         * Reads the template file and shows its thumbnail and name; for the newer format it also
         * records the file in Realm if no record with that filename exists yet.
         */
        public ViewHolder setImageByGlide(int imageid, int textid, String Filename, Realm realm) throws IOException, ClassNotFoundException, JSONException {

            ImageView imgview = getView(imageid);
            TextView txtview = getView(textid);
            //设置模板列表图片
            if (TextUtils.isEmpty(Filename)) {

            } else {
                String formJSON = ReadWriteFile.readFromSDString(Filename);

                if (formJSON!=null) {
                    // Content with neither the labelVersion 23 marker nor controllerArray is
                    // treated as the older format, a JSON list of string maps whose first entry
                    // holds Thumbnail and LabelName. Any other content is parsed as a single JSON
                    // object with lowercase keys thumbnail, labelName and filename.
                    if (!formJSON.contains("labelVersion\":\"23")&&!formJSON.contains("controllerArray")) {

                        List<HashMap<String,String>> template = (List<HashMap<String,String>>) StringConvert.fromToJson(formJSON, new TypeToken<List<HashMap<String,String>>>(){}.getType());
                        if (template != null) {

                            //获取该模板缩略图base64字符串
                            String thumbnailBase64 = template.get(0).get("Thumbnail").toString();

                            if (imgview instanceof ImageView) {
                                imgview.setImageBitmap(AdjustPicture.convertStringToIcon(thumbnailBase64));
                            } else {
                                imgview.setBackgroundColor(Color.WHITE);
                            }

                            if (txtview instanceof TextView) {
                                txtview.setText(template.get(0).get("LabelName").toString());
                            }
                        }else{
                            Log.e("loadViewAsync: ", "template空空如也" );
                        }
                    }else{

                        JSONObject template = new JSONObject(formJSON);

                        if (imgview instanceof ImageView) {
                            imgview.setImageBitmap(AdjustPicture.convertStringToIcon(template.get("thumbnail").toString()));
                        } else {
                            imgview.setBackgroundColor(Color.WHITE);
                        }

                        if (txtview instanceof TextView) {
                            txtview.setText(template.get("labelName").toString());
                        }
                        //文件未记录时写入数据库
                        realm.executeTransaction(r -> {
                            try {
                                labelFile checkFile = r.where(labelFile.class).equalTo("fileName",template.get("filename").toString()).findFirst();
                                // An existing record is left unchanged; only a new filename gets a
                                // record with its label name.
                                if(checkFile==null) {
                                    labelFile newFile = new labelFile();
                                    newFile.setFileName(template.get("filename").toString());
                                    newFile.setLabelName(template.get("labelName").toString());
                                    r.copyToRealmOrUpdate(newFile);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
            return this;
        }

        /**
         * Same display logic as the Realm variant above, but it records nothing in the database.
         */
        public ViewHolder setImageByGlide(int imageid, int textid, String Filename) throws IOException, ClassNotFoundException, JSONException {

            ImageView imgview = getView(imageid);
            TextView txtview = getView(textid);
            //设置模板列表图片
            if (TextUtils.isEmpty(Filename)) {

            } else {
                String formJSON = ReadWriteFile.readFromSDString(Filename);

                if (formJSON!=null) {
                    if (!formJSON.contains("labelVersion\":\"23")&&!formJSON.contains("controllerArray")) {

                        List<HashMap<String,String>> template = (List<HashMap<String,String>>) StringConvert.fromToJson(formJSON, new TypeToken<List<HashMap<String,String>>>(){}.getType());
                        if (template != null) {

                            //获取该模板缩略图base64字符串
                            String thumbnailBase64 = template.get(0).get("Thumbnail").toString();

                            if (imgview instanceof ImageView) {
                                imgview.setImageBitmap(AdjustPicture.convertStringToIcon(thumbnailBase64));
                            } else {
                                imgview.setBackgroundColor(Color.WHITE);
                            }

                            if (txtview instanceof TextView) {
                                txtview.setText(template.get(0).get("LabelName").toString());
                            }
                        }else{
                            Log.e("loadViewAsync: ", "template空空如也" );
                        }
                    }else{

                        JSONObject template = new JSONObject(formJSON);

                        if (imgview instanceof ImageView) {
                            imgview.setImageBitmap(AdjustPicture.convertStringToIcon(template.get("thumbnail").toString()));
                        } else {
                            imgview.setBackgroundColor(Color.WHITE);
                        }

                        if (txtview instanceof TextView) {
                            txtview.setText(template.get("labelName").toString());
                        }
                    }
                }
            }
            return this;
        }
        public ViewHolder loadViewAsync(int imageid, int textid, String Filename) throws Exception {

            ImageView imgview = getView(imageid);
            TextView txtview = getView(textid);
            //用文件名做为tag，防止异步加载错位
            imgview.setTag(Filename);
            //设置模板列表图片
            if (TextUtils.isEmpty(Filename)) {
                Log.e("loadViewAsync: ", "url空空如也" );
            } else {
                // The content comes from the shared dataLoader, not straight from the file; a null
                // result skips the parsing below.
                String formJSON = dataLoader.loadData(imgview, txtview, Filename);

                if (formJSON!=null) {
                    // Same two-format split as setImageByGlide, applied to the loaded content.
                    if (!formJSON.contains("labelVersion\":\"23")&&!formJSON.contains("controllerArray")) {

                        List<HashMap<String,String>> template = (List<HashMap<String,String>>) StringConvert.fromToJson(formJSON, new TypeToken<List<HashMap<String,String>>>(){}.getType());
                        if (template != null) {

                            //获取该模板缩略图base64字符串
                            String thumbnailBase64 = template.get(0).get("Thumbnail").toString();

                            if (imgview instanceof ImageView) {
                                imgview.setImageBitmap(AdjustPicture.convertStringToIcon(thumbnailBase64));
                            } else {
                                imgview.setBackgroundColor(Color.WHITE);
                            }

                            if (txtview instanceof TextView) {
                                txtview.setText(template.get(0).get("LabelName").toString());
                            }
                        }else{
                            Log.e("loadViewAsync: ", "template空空如也" );
                        }
                    }else{

                        JSONObject template = new JSONObject(formJSON);

                        if (imgview instanceof ImageView) {
                            imgview.setImageBitmap(AdjustPicture.convertStringToIcon(template.get("thumbnail").toString()));
                        } else {
                            imgview.setBackgroundColor(Color.WHITE);
                        }

                        if (txtview instanceof TextView) {
                            txtview.setText(template.get("labelName").toString());
                        }
                    }
                }
            }


            return this;
        }

        public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
            View item = getView(id);
            // The id must exist in the row layout; this setter and the two after it do not check
            // for a missing view.
            item.setOnClickListener(listener);
            return this;
        }

        public ViewHolder setVisibility(int id, int vis) {
            View view = getView(id);
            view.setVisibility(vis);
            return this;
        }

        public ViewHolder setTag(int id, Object obj) {
            View view = getView(id);
            // Sets the tag on a child view, not on the row, so the holder stored as the row's tag
            // is untouched.
            view.setTag(obj);
            return this;
        }

    }

    /**
     * Called from getView for every row after the holder is bound; obj is null when the position
     * is past the end of the list, and getView catches any exception thrown here.
     */
    public abstract void bindView(ViewHolder holder, T obj) throws Exception;
}
