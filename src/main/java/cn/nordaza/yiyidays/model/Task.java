/*
 * Models a dated task that a JSON parser fills and that clone or copy can duplicate, with the
 * current date used both for sorting and for notification checks. The notify bit mask is read
 * relative to the current date, so shouldNotifyOnDate and calcNextNotifyDate both count offsets
 * backwards from it.
 */
package cn.nordaza.yiyidays.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Task implements Cloneable, Comparable<Task> {
	private long mId;
	private long mCategoryId;
	private String mName;
	private String mIcon;
	/**
	 * -1 marks a date not yet set; parseJSONObject fills both dates from the same key.
	 */
	private int mInitialDate = -1;
	private int mCurrentDate = -1;
	private int mRepeatMode = 0;
	private int mTurns = 0;
	private int mNotify;			// bit n set: notify n days before the current date
	private boolean mIsHot;
	
	public long getId() {
		return mId;
	}
	
	public void setId(long id) {
		mId = id;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getIcon() {
		return mIcon;
	}
	
	public void setIcon(String icon) {
		mIcon = icon;
	}

	/**
	 * Initial and current date start equal, repeat mode and the notify mask are reset to 0, and
	 * icon and turns are left untouched; any missing key throws JSONException.
	 */
	public void parseJSONObject(JSONObject jroot) throws JSONException {
		mId = jroot.getLong("id");
		mName = jroot.getString("name");
		mInitialDate = jroot.getInt("date");
		mCurrentDate = jroot.getInt("date");
		mRepeatMode = 0;
		mCategoryId = jroot.getInt("category-id");
		mNotify = 0;
		mIsHot = jroot.getBoolean("is-hot");
	}
	
	@Override
    public int hashCode() 
    {              
        // Narrows the long id to int, so ids that differ only above the low 32 bits share a hash.
        return (int) mId; 
    }    
	
	@Override
	public Object clone() {
		Task task = null;
		try {
			task = (Task) super.clone();
			task.setId(mId);
			task.setName(mName);
			task.setCategoryId(mCategoryId);
			task.setInitialDate(mInitialDate);
			task.setCurrentDate(mCurrentDate);
			task.setRepeatMode(mRepeatMode);
			task.setTurns(mTurns);
			task.setNotify(mNotify);
		} 
		catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return task;
	}
	
	/**
	 * Overwrites this task's fields from t in place, except the icon, so every holder of this
	 * reference sees the new values.
	 */
	public void copy(Task t) {
		mId = t.getId();
		mName = t.getName();
		mCategoryId = t.getCategoryId();
		mInitialDate = t.getInitialDate();
		mCurrentDate = t.getCurrentDate();
		mRepeatMode = t.getRepeatMode();
		mTurns = t.getTurns();
		mNotify = t.getNotify();
		mIsHot = t.getIsHot();
	}

	public long getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(long categoryId) {
		mCategoryId = categoryId;
	}

	public int getInitialDate() {
		return mInitialDate;
	}

	public void setInitialDate(int mDate) {
		this.mInitialDate = mDate;
	}

	public int getRepeatMode() {
		return mRepeatMode;
	}

	public void setRepeatMode(int mRepeatMode) {
		this.mRepeatMode = mRepeatMode;
	}

	public int getCurrentDate() {
		return mCurrentDate;
	}

	public void setCurrentDate(int currentDate) {
		this.mCurrentDate = currentDate;
	}

	public int getTurns() {
		return mTurns;
	}

	public void setTurns(int mTurns) {
		this.mTurns = mTurns;
	}

	public int getNotify() {
		return mNotify;
	}

	public void setNotify(int mNotify) {
		this.mNotify = mNotify;
	}
	
	public boolean shouldNotifyOnDate(int date) {
		boolean notify = false;
		// An empty mask, or a date after the current date, never notifies.
		if ((mNotify > 0) && (mCurrentDate >= date)) {
			int offset = mCurrentDate - date;
			// Example: mask 0b101 and current date 100; date 98 gives offset 2, bit 2 is set, so
			// true; date 99 gives offset 1, bit 1 is clear, so false.
			if (offset <= 31) {
				if ((mNotify & (1 << offset)) > 0) {
					notify = true;
				}
			}
		}
		return notify;
	}
	
	/**
	 * calculate next notifying date
	 * @param fromDate date to start from
	 * @return -1 means not notify
	 */
	public int calcNextNotifyDate(int fromDate) {
		// Tries offsets 30 down to 0 and returns the earliest qualifying date. Example:
		// mNotify = 0b101, current 100, fromDate 90 gives 98; fromDate 99 gives 100.
		int next = -1;
		if ((mNotify > 0) && (mCurrentDate >= fromDate)) {	
			for (int day = 30; day >= 0; day--) {
				if ((mNotify & (1 << day)) > 0) {
					if (mCurrentDate - day >= fromDate) {
						next = mCurrentDate - day;
						break;
					}
				}
			}
		}
		return next;
	}

	public boolean getIsHot() {
		return mIsHot;
	}

	public void setIsHot(boolean mIsHot) {
		this.mIsHot = mIsHot;
	}

	@Override
	public int compareTo(Task another) {
		// Orders tasks by current date, earliest first.
		return ((Integer) mCurrentDate).compareTo(another.mCurrentDate);
	}
}
