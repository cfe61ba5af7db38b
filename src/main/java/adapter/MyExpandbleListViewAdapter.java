/*
 * Supplies an ExpandableListView with groups named by a string-array resource. Under each group
 * are children given as two parallel arrays indexed [group][child]: a title and an image file
 * path. Each child row decodes its image file on every bind and shows it beside the title with a
 * delete button. Pressing delete removes the file from storage, rebuilds both arrays for that
 * group without the removed entry, and reports the removed child position through the
 * DeleteMoveLayout callback. Observers registered by the list are kept in a DataSetObservable and
 * hear of changes only when notifyDataSetChanged is called.
 */
package adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivia.emlabel.R;

import java.io.File;

public class MyExpandbleListViewAdapter implements android.widget.ExpandableListAdapter{
    private Context context;
    private String[] groupTitles;
    /**
     * Titles per group. The outer array must be at least as long as the group count, because
     * getChildrenCount and getChild index it by groupPosition, and each inner array must line up
     * with the same row of myBitmap.
     */
    private String[][]childrenTitles;
    /**
     * Image file paths, parallel to childrenTitles: myBitmap[g][c] is the picture for the child
     * titled childrenTitles[g][c].
     */
    private String[][]myBitmap;
    private Bitmap currentBitmap;

    public class GroupViewHolder{
        TextView tv;
    }
    public class ChildViewHolder{
        ImageView iv;
        TextView tv;
        ImageView delete;
    }
    public MyExpandbleListViewAdapter(Context context, String[][] childrenTitles, String[][] myBitmap) {
        this.context=context;
        // The group count comes from this resource, not from the passed arrays.
        groupTitles=context.getResources().getStringArray(R.array.thermalSave);
        this.childrenTitles=new String[groupTitles.length][];
        String[][] emptyTitles=new String[groupTitles.length][];
        // The caller's arrays are kept by reference, so the delete handler below replaces inner
        // arrays that the caller also sees.
        this.childrenTitles=childrenTitles;
        this.myBitmap=myBitmap;
    }
    //通过使用DataSetObservable类可以方便地管理观察者链表。当数据集发生改变时调用notifyChanged()方法，
    // 而通过notifyChanged()方法的相应处理函数onChanged()负责通知所有观察者数据集已经被发生修改。
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    @Override//注册数据集的观察者
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override//取消注册数据集的观察者
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
    /**
     * Must be called after the arrays change, since the delete handler does not notify observers
     * itself.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
    @Override//展开某个组
    public void onGroupExpanded(int groupPosition) {

    }
    @Override//收缩某个组
    public void onGroupCollapsed(int groupPosition) {

    }
    @Override//为收缩和展开组指定一个ID
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
    @Override//获得每个孩子组件的ID
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    @Override//所有的组件的集合数组是否具有独立的ID
    public boolean hasStableIds() {
        return false;
    }

    @Override//获得组的数量
    public int getGroupCount() {
        return groupTitles.length;
    }

    @Override//获得每个组里面有多少个孩子
    public int getChildrenCount(int groupPosition) {
        return childrenTitles[groupPosition].length;
    }
    @Override//获得每一个组的数据模型
    public Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }
    @Override//获得每一个子对象的数据模型
    public Object getChild(int groupPosition, int childPosition) {
        return childrenTitles[groupPosition][childPosition];//第几组的第几个子对象
    }
    @Override//收缩和展开的组返回他们相应的唯一的ID值
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override//是组件的可选择状态为true
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    @Override//根据给定的组和视图树返回一个组视图
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; its TextView is then cached in a
        // holder stored as the view tag, so reused rows skip findViewById.
        MyExpandbleListViewAdapter.GroupViewHolder viewHolder=null;
        //判空处理
        if(convertView==null){
            convertView=View.inflate(context, R.layout.groupview,null);
            viewHolder=new GroupViewHolder();
            viewHolder.tv=convertView.findViewById(R.id.textView_group);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(GroupViewHolder)convertView.getTag();
        }
        viewHolder.tv.setText(groupTitles[groupPosition]);//要展示当前额组的名称
        return convertView;
    }

    @Override//根据给定的组，每一个组的孩子ID和包含孩子的视图树返回孩子的视图
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MyExpandbleListViewAdapter.ChildViewHolder viewHolder=null;
        if(convertView==null){
            convertView=View.inflate(context, R.layout.childview,null);
            viewHolder=new ChildViewHolder();
            viewHolder.iv=convertView.findViewById(R.id.imageView);
            viewHolder.tv=convertView.findViewById(R.id.textView5);
            viewHolder.delete=convertView.findViewById(R.id.deleteView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ChildViewHolder)convertView.getTag();
        }
        //高度超过1840时缩放为1440*1840
        Bitmap bitmap = BitmapFactory.decodeFile(myBitmap[groupPosition][childPosition]);
        currentBitmap = bitmap;
        // Only tall images are resized, and always to exactly 1440 by 1840 whatever the aspect
        // ratio: a 2000 by 3000 image becomes 1440 by 1840, while a 3000 by 1800 image is left as
        // is.
        if(currentBitmap != null&&currentBitmap.getHeight() > 1840){
            currentBitmap = Bitmap.createScaledBitmap(currentBitmap, 1440, 1840, true); //调整缩略图大小
        }
        viewHolder.iv.setImageBitmap(currentBitmap);
        viewHolder.tv.setText(childrenTitles[groupPosition][childPosition]);
        //设置删除按钮点击事件
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(myBitmap[groupPosition][childPosition]);
                // Nothing happens unless the path names an existing regular file; the arrays are
                // rebuilt without checking the result of delete.
                if (file.isFile() && file.exists()) {

                    file.delete();
                    //删除完成后，更新数组
                    String[]mychild=new String[myBitmap[groupPosition].length-1];
                    for(int i=0;i<myBitmap[groupPosition].length-1;i++){
                        if(i<childPosition){
                            mychild[i]=myBitmap[groupPosition][i];
                        }else{
                            mychild[i]=myBitmap[groupPosition][i+1];
                        }
                    }
                    myBitmap[groupPosition]=mychild;
                    // The same removal is applied to the titles, so both arrays stay the same
                    // length for this group.
                    String[]ch=new String[childrenTitles[groupPosition].length-1];
                    for(int i=0;i<childrenTitles[groupPosition].length-1;i++){
                        if(i<childPosition){
                            ch[i]=childrenTitles[groupPosition][i];
                        }else{
                            ch[i]=childrenTitles[groupPosition][i+1];
                        }
                    }
                    childrenTitles[groupPosition]=ch;
                    // Expects a listener set through setOnDeleteMoveLayout before any delete is
                    // pressed; it receives only the child position, not the group.
                    mListener.onDeleteMoveLayout(childPosition);

                }

            }
        });

        return convertView;
    }
    /**
     * Returns the live arrays, which include any deletions made through the rows.
     */
    public String[][] getMyBitmap(){
        return myBitmap;
    }
    public String[][] getChildrenTitles(){
        return childrenTitles;
    }
    public interface  DeleteMoveLayout{
        void onDeleteMoveLayout(int childPosition);
    }
    private DeleteMoveLayout mListener=null;
    //设置回调函数
    public void setOnDeleteMoveLayout(DeleteMoveLayout onDeleteMoveLayoutListener) {
        mListener = onDeleteMoveLayoutListener;
    }
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

}
