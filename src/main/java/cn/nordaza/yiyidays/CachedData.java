/*
 * In-memory copy of the categories and tasks, filled by DataContext and kept in step with its
 * writes. The getters return the live lists, so callers see later changes, and their own edits
 * change the cache.
 */
package cn.nordaza.yiyidays;

import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.CategoryList;
import cn.nordaza.yiyidays.model.Task;

import java.util.ArrayList;
import java.util.List;

public class CachedData {
	private CategoryList mCategoryList;
	private List<Task> mTaskList;
	
	public CachedData(){
		mCategoryList = new CategoryList();
		mTaskList = new ArrayList<Task>();
	}

	public CategoryList getCategoryList() {
		return mCategoryList;
	}
	
	/**
	 * Linear search by id: only the first match is removed, and an unknown id is ignored.
	 */
	public void removeCategory(long id){
		Category c = null;
		for(Category cat : mCategoryList){
			if(cat.getId() == id){
				c = cat;
				break;
			}
		}
		
		if(c != null){
			mCategoryList.remove(c);
		}
	}
	
	/**
	 * Returns the first category with the id, or null when there is none.
	 */
	public Category findCategoryById(long id){
		for(Category cat : mCategoryList){
			if(cat.getId() == id){
				return cat;
			}
		}
		return null;
	}


	public List<Task> getTaskList() {
		return mTaskList;
	}

	/**
	 * Same rule as removeCategory: first match only, and an unknown id does nothing.
	 */
	public void removeTask(long id){
		Task t = null;
		for(Task task : mTaskList){
			if(task.getId() == id){
				t = task;
				break;
			}
		}
		
		if(t != null){
			mTaskList.remove(t);
		}
	}
	
	public Task findTaskById(long id){
		for(Task task : mTaskList){
			if(task.getId() == id){
				return task;
			}
		}
		return null;
	}
}
