/*
 * Holds one category's id, code, name and icon, fills the id and name from a JSON object, and
 * makes field-by-field copies through clone.
 */
package cn.nordaza.yiyidays.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Cloneable {
	private long mId;
	private long mCode;
	private String mName;
	private String mIcon;
	
	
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
	 * Reads only the id and name keys; code and icon keep their previous values, and a missing key
	 * throws JSONException.
	 */
	public void parseJSONObject(JSONObject jroot) throws JSONException {
		mId = jroot.getLong("id");
		mName = jroot.getString("name");
	}

	@Override
	public Object clone() {
		Category cat = null;
		try {
			cat = (Category) super.clone();
			cat.setId(mId);
			cat.setName(mName);
			cat.setIcon(mIcon);
			cat.setCode(mCode);
		} 
		catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return cat;
	}

	public long getCode() {
		return mCode;
	}

	public void setCode(long mCode) {
		this.mCode = mCode;
	}
}
