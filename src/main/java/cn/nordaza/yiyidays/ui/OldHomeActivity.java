/*
 * Shows the home list of tasks as a flat list of row objects that one adapter renders. onCreate
 * builds the rows from cached data at once, or, when no cache exists yet, starts the splash screen
 * and builds them when it returns OK. updateDataList turns the cached tasks into section headers,
 * task rows, dividers, placeholder text and a button row, grouped either by a date window around
 * today or by category. ListViewItem subclasses supply each row's view type, enabled flag, id and
 * view. Child screens are started for a result, and onActivityResult rebuilds the rows and
 * refreshes the adapter when they report success.
 */
package cn.nordaza.yiyidays.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.CachedData;
import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;

import java.util.ArrayList;
import java.util.Calendar;

public class OldHomeActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to decide whether to
     * rebuild everything or only refresh the rows.
     */
    private static final int ACTION_INIT = 1;
    private static final int ACTION_ADDNEW = ACTION_INIT + 1;
    private static final int ACTION_VIEW = ACTION_INIT + 2;
    private static final int ACTION_DISCOVER = ACTION_INIT + 3;
    private static final int GROUP_BY_DATE = 1;
    private static final int GROUP_BY_CATEGORY = 2;
    /**
     * Row view types come from getItemViewType. They run from 1 to 5, which stays below the count
     * of 6 the adapter reports; ListView needs each type to be smaller than that count.
     */
    private static final int LV_ITEM_TYPE_CONTENT = 1;
    private static final int LV_ITEM_TYPE_SECTION_HEADER = LV_ITEM_TYPE_CONTENT + 1;
    private static final int LV_ITEM_TYPE_DIVIDER = LV_ITEM_TYPE_CONTENT + 2;
    private static final int LV_ITEM_TYPE_BUTTON = LV_ITEM_TYPE_CONTENT + 3;
    private static final int LV_ITEM_TYPE_TEXT = LV_ITEM_TYPE_CONTENT + 4;

    private CachedData mCachedData;
    /**
     * The rows the list shows. updateDataList rebuilds this list in place, and the adapter reads
     * this same list, so each rebuild must be followed by notifyDataSetChanged or by a new
     * adapter.
     */
    private ArrayList<ListViewItem> mDataList;
    private View mEmptyView;
    private ListView mListView1;
    /**
     * Today's date as an integer from DateUtil.dateToInteger, fixed when the activity is created.
     * Day counts are a task's current date minus this value.
     */
    private int mToday;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Chooses the branch taken in updateDataList; onCreate sets it to GROUP_BY_DATE.
     */
    private int mGroupBy;
    private int mNegativeDaysTextColor;
    private int mPositiveDaysTextColor;
    private XAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataList = new ArrayList<OldHomeActivity.ListViewItem>();
        mContext = this;
        mToday = DateUtil.dateToInteger(Calendar.getInstance());
        mInflater = LayoutInflater.from(this);
        mGroupBy = GROUP_BY_DATE;

        // The colors are read once and then applied to every task row's day count.
        mNegativeDaysTextColor = getResources().getColor(
                R.color.past_days_text_color);
        mPositiveDaysTextColor = getResources().getColor(
                R.color.coming_days_text_color);

        setContentView(R.layout.activity_old_home);

        mListView1 = (ListView) findViewById(R.id.listView1);
        mListView1.setFooterDividersEnabled(false);
        mListView1.setOnItemClickListener(this);
        mEmptyView = findViewById(R.id.empty);
        // With no tasks, updateDataList leaves the rows empty, so the list shows this view
        // instead.
        mListView1.setEmptyView(mEmptyView);

        // set text
        setTitleText(R.string.app_name);

        // make sure to initialise the title bar buttons' clicking behaviour
        initTitleBarButtons();

        // Without cached data the splash screen runs first. The adapter is then created only in
        // onActivityResult, so mAdapter stays null until a result returns OK.
        if (DataContext.getInstance(this).getCachedData() == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivityForResult(intent, ACTION_INIT);
        } else {
            this.mCachedData = DataContext.getInstance(this).getCachedData();
            updateDataList();
            mAdapter = new XAdapter(this);
            mListView1.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored and the list is left as it was. While the
        // splash has not returned OK there is no list yet, so the first OK result builds it.
        if (resultCode == Activity.RESULT_OK) {
            // While the adapter does not exist yet, any OK result is treated as ACTION_INIT
            // whatever its request code, so the later cases only ever call notifyDataSetChanged on
            // an adapter that exists.
            switch (mAdapter == null ? ACTION_INIT : requestCode) {
            case ACTION_INIT:
                // Settings is also started with ACTION_INIT, so an OK result from it reloads the
                // cache and replaces the adapter as well.
                mCachedData = DataContext.getInstance(this).getCachedData();
                updateDataList();
                mAdapter = new XAdapter(this);
                mListView1.setAdapter(mAdapter);
                break;
            case ACTION_DISCOVER:
                updateDataList();
                mAdapter.notifyDataSetChanged();
                break;
            case ACTION_ADDNEW:
                updateDataList();
                mAdapter.notifyDataSetChanged();
                break;
            case ACTION_VIEW:
                // The view screen reports changes through the boolean extra "modified". When it is
                // absent or false the rows are left as they are.
                boolean modified = data.getBooleanExtra("modified", false);
                if (modified) {
                    updateDataList();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Rebuilds mDataList from the task list in mCachedData, which must already be set. The
     * ordering of headers and dividers built here is exactly what the list shows.
     */
    private void updateDataList() {
        mDataList.clear();

        // With no tasks, no headers or button row are added, so the list is empty and the empty
        // view appears.
        if (mCachedData.getTaskList().size() == 0)
            return;

        // tl is cleared and refilled as a scratch list for each section.
        TaskList tl = new TaskList();

        if (mGroupBy == GROUP_BY_CATEGORY) {
            for (Category c : mCachedData.getCategoryList()) {
                tl.clear();
                for (Task t : mCachedData.getTaskList()) {
                    // Tasks are matched to a category by id. A task whose category id matches no
                    // category and is not 0 ends up in no section.
                    if (t.getCategoryId() == c.getId())
                        tl.add(t);
                }
                // A non-empty section is a header, a 3-high divider, then each task followed by a
                // 1-high gray divider. The last thin divider is then swapped for a 10-high divider
                // with color 0, which is fully transparent, and serves as a gap. For example, two
                // tasks give header, thick divider, task, thin divider, task, gap.
                if (tl.size() > 0) {
                    mDataList.add(new SectionHeaderItem(c.getName()));
                    mDataList.add(new DividerItem(3, 0xffdadada));
                    for (Task t : tl) {
                        mDataList.add(new ContentItem(t));
                        mDataList.add(new DividerItem(
                                1,
                                android.graphics.Color.LTGRAY));
                    }
                    mDataList.remove(mDataList.size() - 1);
                    mDataList
                            .add(new DividerItem(
                                    10, 0));
                }
            }

            // Tasks with category id 0 form the uncategorized section. It is built the same way,
            // after all named categories.
            tl.clear();
            for (Task t : mCachedData.getTaskList()) {
                if (t.getCategoryId() == 0)
                    tl.add(t);
            }

            if (tl.size() > 0) {
                mDataList
                        .add(new SectionHeaderItem(
                                getString(R.string.lbl_uncategoried)));
                mDataList.add(new DividerItem(3, 0xffdadada));
                for (Task t : tl) {
                    mDataList.add(new ContentItem(t));
                    mDataList
                            .add(new DividerItem(
                                    1,
                                    android.graphics.Color.LTGRAY));
                }
                mDataList.remove(mDataList.size() - 1);
                mDataList
                        .add(new DividerItem(
                                10, 0));
            }

            // The list ends with a gap, a thick divider and the button row. The button row keeps
            // ListViewItem's default id of 0, which onItemClick maps to the discover screen.
            mDataList.add(new DividerItem(
                    10, 0));
            mDataList.add(new DividerItem(3, 0xffdadada));
            mDataList.add(new ButtonItem("发现更多..."));
        } else {
            // tl1 holds tasks due today, tl2 those coming within the next month and tl3 those in
            // the past month.
            TaskList tl1 = new TaskList();
            TaskList tl2 = new TaskList();
            TaskList tl3 = new TaskList();
            for (Task t : mCachedData.getTaskList()) {
                // For example, a days value of 0 goes to today, 1 to 29 goes to coming, and -29 to
                // -1 goes to past. Tasks 30 or more days away in either direction are not shown in
                // this grouping.
                int days = t.getCurrentDate() - mToday;
                if (days == 0) {
                    tl1.add(t);
                } else if (days > 0 && days < 30) {
                    tl2.add(t);
                } else if (days < 0 && days > -30) {
                    tl3.add(t);
                }
            }

            // All three sections always appear, in the order past, today, coming. An empty section
            // gets a disabled text row in place of tasks.
            mDataList.add(new SectionHeaderItem("过去一月内"));
            mDataList.add(new DividerItem(3, 0xffdadada));
            if (tl3.size() > 0) {
                for (Task t : tl3) {
                    mDataList.add(new ContentItem(t));
                    mDataList
                            .add(new DividerItem(
                                    1,
                                    android.graphics.Color.LTGRAY));
                }
            } else
                mDataList.add(new TextItem("无"));

            mDataList.add(new SectionHeaderItem("今天"));
            mDataList.add(new DividerItem(3, 0xffdadada));
            if (tl1.size() > 0) {
                for (Task t : tl1) {
                    mDataList.add(new ContentItem(t));
                    mDataList
                            .add(new DividerItem(
                                    1,
                                    android.graphics.Color.LTGRAY));
                }
            } else
                mDataList.add(new TextItem("无"));

            mDataList.add(new SectionHeaderItem("未来一月内"));
            mDataList.add(new DividerItem(3, 0xffdadada));
            if (tl2.size() > 0) {
                for (Task t : tl2) {
                    mDataList.add(new ContentItem(t));
                    mDataList
                            .add(new DividerItem(
                                    1,
                                    android.graphics.Color.LTGRAY));
                }
            } else
                mDataList.add(new TextItem("无"));
        }

    }

    /**
     * The id is the adapter's getItemId, so a task row passes its task id. ListView does not
     * deliver clicks for rows whose isEnabled is false, so among the rows built here id 0 comes
     * from the button row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (id == 0) {
            Intent intent = new Intent(this, DiscoverActivity.class);
            startActivityForResult(intent, ACTION_DISCOVER);
        } else {

            Intent intent = new Intent(this, ViewActivity.class);
            // The id is stored as a long extra, so the receiving screen has to read it as a long.
            intent.putExtra("id", id);
            startActivityForResult(intent, ACTION_VIEW);
        }
    }

    private void launchDiscover() {
        Intent intent = new Intent(this, DiscoverActivity.class);
        startActivityForResult(intent, ACTION_DISCOVER);
    }

    private void launchAddnew() {
        Intent intent = new Intent(this, EditActivity.class);
        startActivityForResult(intent, ACTION_ADDNEW);

    }

    private void startSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // ACTION_INIT is used on purpose here, so an OK result triggers the full reload in
        // onActivityResult.
        startActivityForResult(intent, ACTION_INIT);
    }

    @Override
    protected void processTitleBarButtonClick(View v) {
        super.processTitleBarButtonClick(v);

        switch (v.getId()) {
        case R.id.titleBarButtonAddnew:
            launchAddnew();
            break;
        case R.id.titleBarButtonDiscover:
            launchDiscover();
            break;
        case R.id.titleBarButtonSettings:
            startSettingsActivity();
            break;
        default:
            break;
        }
    }

    /**
     * Adapter over the outer mDataList. Each call reads that list directly, so the adapter shows
     * whatever updateDataList built most recently.
     */
    class XAdapter extends BaseAdapter {

        public XAdapter(Context context) {
        }

        /**
         * Passing on each row's own type makes ListView offer a recycled view only from a row of
         * the same kind. This is what lets the getView methods cast the tag and reuse a layout.
         */
        @Override
        public int getItemViewType(int position) {
            return mDataList.get(position).getViewType();
        }

        @Override
        public int getViewTypeCount() {
            return 6;
        }

        /**
         * Section headers, dividers and text rows return false, so they cannot be selected or
         * clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            return mDataList.get(position).isEnabled();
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
            return mDataList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewItem lvi = mDataList.get(position);
            return lvi.getView(convertView);
        }
    }

    /**
     * Base class for one row. It defaults to id 0 and enabled. A subclass must return a view type
     * the adapter's count covers, and bind a recycled view of that same type.
     */
    abstract class ListViewItem {
        public abstract int getViewType();

        public abstract View getView(final View v);

        public long getId() {
            return 0;
        }

        public void onClick() {
        }

        public Boolean onLongClick() {
            return false;
        }

        public Boolean isEnabled() {
            return true;
        }
    }

    class SectionHeaderItem extends ListViewItem {
        private String mTitle;

        public SectionHeaderItem(String title) {
            mTitle = title;
        }

        @Override
        public Boolean isEnabled() {
            return false;
        }

        @Override
        public int getViewType() {
            return LV_ITEM_TYPE_SECTION_HEADER;
        }

        /**
         * The recycled view is reused as is, and only its title text is replaced.
         */
        @Override
        public View getView(final View v) {
            View view = v;
            if (view == null)
                view = mInflater.inflate(R.layout.lv_section_header_1, null);
            TextView tv1 = (TextView) view.findViewById(R.id.textView1);
            tv1.setText(mTitle);
            return view;
        }
    }

    /**
     * Uses the same lv_item_text layout as TextItem but has its own view type and is enabled, so
     * it can be clicked while text rows cannot.
     */
    class ButtonItem extends ListViewItem {
        private String mTitle;

        public ButtonItem(String title) {
            mTitle = title;
        }

        @Override
        public Boolean isEnabled() {
            return true;
        }

        @Override
        public int getViewType() {
            return LV_ITEM_TYPE_BUTTON;
        }

        @Override
        public View getView(final View v) {
            View view = v;
            if (view == null)
                view = mInflater.inflate(R.layout.lv_item_text, null);
            TextView tv1 = (TextView) view.findViewById(R.id.textView1);
            tv1.setText(mTitle);
            return view;
        }
    }

    class TextItem extends ListViewItem {
        private String mText;

        public TextItem(String text) {
            mText = text;
        }

        @Override
        public Boolean isEnabled() {
            return false;
        }

        @Override
        public int getViewType() {
            return LV_ITEM_TYPE_TEXT;
        }

        @Override
        public View getView(final View v) {
            View view = v;
            if (view == null)
                view = mInflater.inflate(R.layout.lv_item_text, null);
            TextView tv1 = (TextView) view.findViewById(R.id.textView1);
            tv1.setText(mText);
            return view;
        }
    }

    /**
     * A row for one task. Its getId returns the task id, which onItemClick passes on to the view
     * screen.
     */
    class ContentItem extends ListViewItem {
        private Task mTask;

        public ContentItem(Task t) {
            mTask = t;
        }

        @Override
        public long getId() {
            return mTask.getId();
        }

        @Override
        public int getViewType() {
            return LV_ITEM_TYPE_CONTENT;
        }

        @Override
        public View getView(final View v) {
            View view = v;
            ViewHolder vh;

            // The view lookups are cached in a ViewHolder tag on first inflate. Recycled views
            // always come from content rows, so the tag is always a ViewHolder.
            if (view == null) {
                view = mInflater.inflate(R.layout.lv_item_task_3, null);

                vh = new ViewHolder();
                vh.tvName = (TextView) view.findViewById(R.id.textViewName);
                vh.tvCategory = (TextView) view
                        .findViewById(R.id.textViewCategory);
                vh.tvDate = (TextView) view.findViewById(R.id.textViewDate);
                vh.tvDays = (TextView) view.findViewById(R.id.textViewDays);

                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            vh.tvName.setText(mTask.getName());

            // For example, a task date one above mToday shows 1 in the coming color. A value of 0
            // also uses the coming color, and only negative values use the past color.
            int days = mTask.getCurrentDate() - mToday;
            vh.tvDays.setText(String.valueOf(days));
            if (days >= 0) {
                vh.tvDays.setTextColor(mPositiveDaysTextColor);
            } else {
                vh.tvDays.setTextColor(mNegativeDaysTextColor);
            }

            // The null checks let this row work with a layout that lacks the category or date
            // views.
            if (vh.tvCategory != null) {
                Category cat = null;
                if (mTask.getCategoryId() > 0)
                    cat = mCachedData.findCategoryById(mTask.getCategoryId());

                // The uncategorized label is set first so that a recycled view never keeps the
                // previous task's category when the id is 0 or less, or when the lookup finds
                // nothing.
                vh.tvCategory.setText(R.string.lbl_uncategoried);
                if (cat != null)
                    vh.tvCategory.setText(cat.getName());
            }

            if (vh.tvDate != null) {
                vh.tvDate.setText(Helper.descDate(mContext,
                        mTask.getCurrentDate()));
            }
            return view;
        }
    }

    // List item - divider
    class DividerItem extends ListViewItem {
        private int mHeight;
        private int mColor;

        public DividerItem(int height, int color) {
            mHeight = height;
            mColor = color;
        }

        @Override
        public Boolean isEnabled() {
            return false;
        }

        @Override
        public int getViewType() {
            return LV_ITEM_TYPE_DIVIDER;
        }

        /**
         * The layout params and color are set on every bind, because a recycled divider may come
         * from a row with a different height or color.
         */
        @Override
        public View getView(final View v) {
            View view = v;
            if (view == null)
                view = mInflater.inflate(R.layout.lv_item_divider, null);

            View v1 = view.findViewById(R.id.view1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
            v1.setLayoutParams(lp);
            v1.setBackgroundColor(mColor);
            return view;
        }
    }

    /**
     * Caches the text views of a task row so a recycled view skips findViewById.
     */
    class ViewHolder {
        public TextView tvName;
        public TextView tvCategory;
        public TextView tvDate;
        public TextView tvDays;
    }

}
