/*
 * Lists the cached categories and lets the user add, edit or delete them. The ListView reads the
 * DataContext's cached CategoryList directly through XAdapter, so after an add, edit or delete the
 * screen calls notifyDataSetChanged to redraw from that list. The add button and a tap on a row
 * both open AddnewCategoryActivity with request code 1; a tap passes the row's category id. A long
 * press offers delete, which DeleteTask runs in the background while showing a progress dialog.
 * Categories whose code is above 0 are refused for both editing and deleting.
 */
package cn.nordaza.yiyidays.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.exceptions.ObjectIsReferencedException;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.CategoryList;
import cn.nordaza.yiyidays.ui.BaseActivity;

public class CategorySettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    private XAdapter mAdapter;
    /**
     * The same list object the cache holds, not a copy, so changes made through DataContext show
     * up here once the adapter is notified.
     */
    private CategoryList mDataList;

    private ListView mListView1;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataList = DataContext.getInstance(this).getCachedData().getCategoryList();

        mAdapter = new XAdapter(this);

        setContentView(R.layout.activity_category_settings);

        mListView1 = findViewById(R.id.listView1);

        mListView1.setAdapter(mAdapter);
        mListView1.setOnItemClickListener(this);
        mListView1.setOnItemLongClickListener(this);

        mEmptyView = findViewById(R.id.empty);
        mListView1.setEmptyView(mEmptyView);

        setTitleText(R.string.title_settings_category);

        initTitleBarButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used for both add and edit, so one refresh handles both results; a
        // cancelled result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) { //OK
            switch (requestCode) {
                case 1: //新增或修改分类
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category;

        category = mDataList.get(position);

        // Categories with a code above 0 cannot be edited; only those with a code of 0 or less
        // open the editor.
        if (category.getCode() > 0) {
            Toast.makeText(this, "所选分类不可修改！", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, AddnewCategoryActivity.class);
        // The id here comes from XAdapter.getItemId, which is the category id, so the editor can
        // look it up in the cache.
        intent.putExtra("id", id);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Copied into a final local so the dialog's anonymous listener can use it.
        final long categoryId = id;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("操作：");
        final String[] items = new String[] {
                "删除",
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Index 0 matches the only entry in items, so items and this switch must be
                    // changed together.
                    case 0: //删除
                        doDelete(categoryId);
                        break;
                }
            }
        });
        builder.create().show();
        // Returning true consumes the long press, so a normal item click does not also fire.
        return true;
    }

    @Override
    protected void processTitleBarButtonClick(View v) {
        super.processTitleBarButtonClick(v);
        switch (v.getId()) {
            case R.id.titleBarButtonAddnew:
                Intent intent = new Intent(CategorySettingActivity.this, AddnewCategoryActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * An id that is not in the list does nothing, and categories with a code above 0 are refused
     * before any background work starts.
     */
    private void doDelete(long id) {
        Category category;

        category = mDataList.findById(id);
        if (category != null) {
            if (category.getCode() > 0) {
                Toast.makeText(this, "所选分类不可删除！", Toast.LENGTH_SHORT).show();
                return;
            }

            DeleteTask task = new DeleteTask();
            task.execute(id);
        }
    }

    class DeleteTask extends AsyncTask<Long, Void, Void> {
        private Exception mException;
        private ProgressDialog mDialog1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until onPostExecute dismisses it, whatever the outcome.
            mDialog1 = ProgressDialog.show(CategorySettingActivity.this, "处理中...", "");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mDialog1.dismiss();

            if (mException != null) {
                String msg;
                // A category that is still referenced gets its own message; for any other failure
                // the message shows the exception class name.
                if (mException instanceof ObjectIsReferencedException) {
                    msg = "未成功删除！因为指定分类已被引用。";
                } else {
                    msg = "未成功删除！" + mException.getClass().getName();
                }
                Toast.makeText(CategorySettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                mException.printStackTrace();
            } else {
                // On success the list is redrawn from the cached list.
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(Long... params) {
            DataContext dataContext;
            dataContext = DataContext.getInstance(getApplicationContext());
            try {
                // Exactly one id is expected, as passed by doDelete.
                dataContext.categoryDelete(params[0]);
            } catch (Exception ex) {
                mException = ex;
            }
            return null;
        }
    }

    /**
     * Reads mDataList on every call instead of keeping its own copy, so notifyDataSetChanged is
     * enough to show changes.
     */
    class XAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public XAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The category id is returned as the row id, and that is the id onItemClick and
            // onItemLongClick receive.
            return mDataList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            Category category;

            category = (Category) getItem(position);

            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // ViewHolder stored in their tag, so findViewById runs once per row view.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.lv_item_category, null);

                holder = new ViewHolder();
                holder.tv1 = (TextView) v.findViewById(R.id.textView1);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            holder.tv1.setText(category.getName());

            return v;
        }
    }

    class ViewHolder {
        public TextView tv1;
        public TextView tv2;
    }
}
