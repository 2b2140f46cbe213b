/*
 * A list of categories with linear lookups by id or by code.
 */
package cn.nordaza.yiyidays.model;

import java.util.ArrayList;

public class CategoryList extends ArrayList<Category> {
	private static final long serialVersionUID = -4800518489705654780L;
	
	
	public CategoryList() {
	}
	
	/**
	 * Returns the first category whose id matches, or null when none does or the list is empty.
	 */
	public Category findById(long id) {
		Category cat = null;
		for (Category c : this) {
			if (c.getId() == id) {
				cat = c;
				break;
			}
		}
		return cat;
	}
	
	public Category findByCode(long code) {
		Category cat = null;
		for (Category c : this) {
			if (c.getCode() == code) {
				cat = c;
				break;
			}
		}
		return cat;		
	}
}
