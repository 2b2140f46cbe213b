/*
 * Shows a settings menu as a list of row objects, each of which builds its own view, and opens the
 * matching settings screen when a menu row is tapped. onCreate fills the rows through prepareData
 * before it attaches the adapter. A tapped MenuItem's id selects the screen to start and is also
 * used as the request code.
 */
package cn.nordaza.yiyidays.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.ui.settings.CategorySettingActivity;
import cn.nordaza.yiyidays.ui.settings.RemindSettingsActivity;

import com.beardedhen.androidbootstrap.FontAwesome;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * These values serve both as MenuItem ids and as request codes, and onItemClick switches on
     * them.
     */
    private static final int ACTION_CATEGORY = 1;
    private static final int ACTION_REMIND = 2;

    private ListView mListView1;
    private List<ListViewItem> mDataList;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        prepareData();

        setContentView(R.layout.activity_settings);

        // set text
        setTitleText(R.string.title_settings);

        // make sure to initialise the title bar buttons' clicking behaviour
        initTitleBarButtons();

        mListView1 = (ListView) findViewById(R.id.listView1);
        mListView1.setAdapter(new XAdapter());
        mListView1.setOnItemClickListener(this);

    }

    /**
     * The icon names are FontAwesome keys, which getView resolves to glyphs.
     */
    private void prepareData() {
        mDataList = new ArrayList<ListViewItem>();

        mDataList.add(new MenuItem("fa-cog", "分类设置", ACTION_CATEGORY));
        mDataList.add(new MenuItem("fa-cog", "提醒设置", ACTION_REMIND));
    }

    class XAdapter extends BaseAdapter {

        /**
         * This returns the base value, which is the same for every row, so recycling treats all
         * rows as one kind. prepareData adds only MenuItem rows, so each recycled view carries a
         * ViewHolder tag.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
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
            // The position serves as the id. onItemClick reads the row object from the adapter and
            // does not use this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewItem lvi = (ListViewItem) getItem(position);
            return lvi.getView(convertView);
        }

    }

    abstract class ListViewItem {
        abstract View getView(View v);

        abstract int getViewType();
    }

    class MenuItem extends ListViewItem {
        /**
         * Created on the first getView from the activity context and kept for later rows.
         */
        private LayoutInflater mInflater;

        String icon;
        String name;
        int id;
        Bundle extraData;

        public MenuItem(String icon, String name, int id) {
            this.icon = icon;
            this.name = name;
            this.id = id;
            this.extraData = null;
        }

        @Override
        View getView(View v) {
            View view = v;

            if (mInflater == null)
                mInflater = LayoutInflater.from(mContext);

            ViewHolder vh;
            if (view == null) {
                view = mInflater.inflate(R.layout.lv_item_setting, null);

                vh = new ViewHolder();
                vh.tv1 = (TextView) view.findViewById(R.id.textView1);
                vh.tv2 = (TextView) view.findViewById(R.id.textView2);
                vh.tv3 = (TextView) view.findViewById(R.id.textView3);
                view.setTag(vh);
                // The typeface is set only on inflate because it stays on a recycled view. tv1 and
                // tv3 show icon glyphs, and tv2 shows the plain name.
                vh.tv1.setTypeface(FontAwesome.getFont(mContext));
                vh.tv3.setTypeface(FontAwesome.getFont(mContext));
            } else {
                vh = (ViewHolder) view.getTag();
            }

            vh.tv1.setText(FontAwesome.getUnicode(icon));
            vh.tv3.setText(FontAwesome.getUnicode("fa-angle-right"));
            vh.tv2.setText(name);

            return view;
        }

        @Override
        int getViewType() {
            return 3;
        }
    }

    class DividerItem extends ListViewItem {

        DividerItem() {

        }

        @Override
        View getView(View v) {
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.lv_item_divider, null);
            }
            return v;
        }

        @Override
        int getViewType() {
            return 1;
        }
    }

    class ViewHolder {
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only MenuItem rows react to a tap. An id other than the two action codes leaves intent
        // null, so nothing is started.
        ListViewItem item = ((ListViewItem) parent.getAdapter().getItem(
                position));
        if (item instanceof MenuItem) {
            MenuItem mi = (MenuItem) item;
            Intent intent = null;
            switch (mi.id) {
            case ACTION_CATEGORY:
                intent = new Intent(this, CategorySettingActivity.class);
                break;
            case ACTION_REMIND:
                intent = new Intent(this, RemindSettingsActivity.class);
                break;
            default:
                break;
            }
            if (intent != null)
                startActivityForResult(intent, mi.id);
        }
    }
}
