/*
 * Loads categories and tasks from WebService on a background thread and lists the task names.
 * Three layouts hold the states: layout1 shows loading, layout2 shows the failure's exception
 * class name, and layout3 shows the list. LoadDataTask writes the result fields in doInBackground
 * and reads them in onPostExecute on the main thread. A fresh load starts each time the fragment's
 * activity is created.
 */
package cn.nordaza.yiyidays.frag;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.WebService;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;

import java.util.List;

public class DiscoverFragment extends Fragment {

	private ListView mListView1;
	private XAdapter mAdapter;
	/**
	 * Replaced by each successful load, and read directly by XAdapter.
	 */
	private List<Task> mTaskList;
	private List<Category> mCategoryList;
	private View mLayout1;
	private TextView mTextView1;
	private View mLayout2;
	private TextView mTextView2;
	private View mLayout3;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_discover, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();
		mListView1 = (ListView) view.findViewById(R.id.listView1);
		mLayout1 = view.findViewById(R.id.layout1);
		mLayout2 = view.findViewById(R.id.layout2);
		mLayout3 = view.findViewById(R.id.layout3);
		mTextView1 = (TextView) view.findViewById(R.id.textView1);
		mTextView2 = (TextView) view.findViewById(R.id.textView2);
		
		new LoadDataTask().execute();
	}

	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds whatever either web call threw; onPostExecute checks it to choose between the
		 * error and list layouts.
		 */
		private Exception mException;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextView1.setText("loading...");
			mLayout1.setVisibility(View.VISIBLE);
			mLayout2.setVisibility(View.GONE);
			mLayout3.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A fragment detached during the load has no activity, so the result is dropped and
			// the views are left untouched.
			if (getActivity() != null) {
				mLayout1.setVisibility(View.GONE);
				if (mException != null) {
					mLayout2.setVisibility(View.VISIBLE);
					// Only the exception's class name is shown, not its message.
					mTextView2.setText(mException.getClass().getName());
				} else {
					mLayout3.setVisibility(View.VISIBLE);
					// The first successful load creates the adapter; later loads refresh it. A
					// recreated view has a new list, so the adapter is set each time.
					if (mAdapter == null) {
						mAdapter = new XAdapter(getActivity());
					} else {
						mAdapter.notifyDataSetChanged();
					}
					mListView1.setAdapter(mAdapter);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			WebService ws = new WebService();
			try {
				// If categorySelect throws, taskSelect is not called and mTaskList keeps its
				// earlier value.
				mCategoryList = ws.categorySelect();
				mTaskList = ws.taskSelect();
			} catch (Exception ex) {
				mException = ex;
				ex.printStackTrace();
			}

			return null;
		}
	}

	class XAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public XAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The adapter exists only after a successful load, so mTaskList has been assigned by
			// the time this is called.
			return mTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mTaskList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Task t = (Task) getItem(position);
			ViewHolder vh;
			View view = convertView;
			
			// A recycled row keeps its ViewHolder in the tag, so only new rows are inflated.
			if (view == null) {
				view = mInflater.inflate(R.layout.lv_item_task_1, null);

				vh = new ViewHolder();
				vh.tvName = (TextView) view.findViewById(R.id.textViewName);
				
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			vh.tvName.setText(t.getName());
			
			return view;
		}
	}

	class ViewHolder {
		public TextView tvName;
	}
	
}
