/*
 * Single entry point to the SQLite data for categories and tasks, with an optional in-memory
 * cache. Each operation opens the database through the helper, runs its statements (writes inside
 * a transaction) and closes the helper in finally. Once doCacheData has run, the single-row add,
 * delete and modify methods also update CachedData after the database step. Before that,
 * mCachedData is null and only the database changes.
 */
package cn.nordaza.yiyidays;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.nordaza.common.exceptions.InvalidOperationException;
import cn.nordaza.yiyidays.exceptions.ObjectIsReferencedException;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.CategoryList;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;

import java.util.List;

public class DataContext {
	
	private static DataContext mSingletonInstance;
	private DatabaseOpenHelper mOpenHelper;
	private CachedData mCachedData;
	
	/**
	 * Created lazily on the first call. Later calls ignore their context and return the same
	 * instance.
	 */
	public static DataContext getInstance(Context context){
		if(mSingletonInstance == null){
			mSingletonInstance = new DataContext();
			mSingletonInstance.init(context);
		}
		return mSingletonInstance;
	}
	
	private void init(Context context){
		mOpenHelper = new DatabaseOpenHelper(context);
		// 必须调用一次, 才会触发onCreate或onUpgrade
		mOpenHelper.getWritableDatabase();
		// The helper is closed straight away; each operation reopens it when it needs it.
		mOpenHelper.close();
	}
	
	/**
	 * The existing lists are cleared and refilled in place, so references taken from
	 * getCachedData() stay valid.
	 */
	public void doCacheData(){
		if(mCachedData == null){
			mCachedData = new CachedData();
		}
		
		mCachedData.getTaskList().clear();
		mCachedData.getTaskList().addAll(taskSelect());
		
		mCachedData.getCategoryList().clear();
		mCachedData.getCategoryList().addAll(categorySelect());
	}
	
	public CachedData getCachedData(){
		return mCachedData;
	}
	
	/**
	 * The query always returns exactly one row holding 1 or 0, so the result of moveToFirst needs
	 * no check.
	 */
	private boolean _CategoryIsReferenced(SQLiteDatabase db, long id){
		boolean ret = false;
		Cursor c = db.rawQuery("select case when exists(select * from Task where CategoryId=?) then 1 else 0 end", new String[] {String.valueOf(id)});
		c.moveToFirst();
		ret = c.getInt(0) > 0;
		c.close();
		return ret;
	}
	
	/**
	 * Returns null when no row has the id. Code and Icon are set only when they are not NULL;
	 * otherwise Category's own values stay.
	 */
	private Category _CategoryGet(SQLiteDatabase db, long id){
		Category category = null;
		Cursor c = null;
		String sql = "select * from Category where _id=?";
		try{
			c = db.rawQuery(sql, new String[] {String.valueOf(id)});
			int index__id = c.getColumnIndex("_id");
			int indexCode = c.getColumnIndex("Code");
			int indexName = c.getColumnIndex("Name");
			int indexIcon = c.getColumnIndex("Icon");
			
			if(c.moveToFirst()){
				category = new Category();
				category.setId(c.getLong(index__id));
				category.setName(c.getString(indexName));
				if(!c.isNull(indexCode))
					category.setCode(c.getLong(indexCode));
				if(!c.isNull(indexIcon))
					category.setIcon(c.getString(indexIcon));
			}
			
			c.close();
		}finally{
			if(c != null){
				c.close();
			}
		}
		return category;
	}
	
	/**
	 * The checks run in order: a category still used by any Task raises
	 * ObjectIsReferencedException, then one whose Code is above zero raises
	 * InvalidOperationException. An unknown id deletes nothing. The cache is updated only if the
	 * database step returns normally.
	 */
	public void categoryDelete(long id) throws ObjectIsReferencedException, InvalidOperationException{
		SQLiteDatabase db = null;
		try{
			db = mOpenHelper.getWritableDatabase();
			
			if(_CategoryIsReferenced(db, id)){
				throw new ObjectIsReferencedException();
			}
			
			Category c = _CategoryGet(db, id);
			if(c != null){
				if(c.getCode() > 0){
					// 业务上禁止删除预设的"生日","纪念日","节日","节气"
					throw new InvalidOperationException();
				}
				
				db.beginTransaction();
				db.delete("Category", "_id=?", new String[] {String.valueOf(id)});
				db.setTransactionSuccessful();
			}
		}finally{
			// The transaction starts only on the delete path, so endTransaction is guarded by
			// inTransaction. Ending a transaction without setTransactionSuccessful rolls it back.
			if(db != null && db.inTransaction()){
				db.endTransaction();
			}
			mOpenHelper.close();
		}
		if (mCachedData != null) {
			mCachedData.removeCategory(id);
		}
	}
	
	/**
	 * Writes only Name and Icon; Code is never changed here.
	 */
	public void categoryModify(Category c) {
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		cv.put("Name", c.getName());
		cv.put("Icon", c.getIcon());
		
		try{
			db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.update("Category", cv, "_id=?", new String[] {String.valueOf(c.getId())});
			db.setTransactionSuccessful();
		}finally{
			if(db != null){
				db.endTransaction();
			}
			mOpenHelper.close();
		}
		
		if(mCachedData != null){
			Category categoryCached = mCachedData.findCategoryById(c.getId());
			// When c is itself the cached object, it already holds the new values, so the copy is
			// skipped.
			if(categoryCached != null && categoryCached != c){
				categoryCached.setIcon(c.getIcon());
				categoryCached.setName(c.getName());
			}
		}
	}
	
	/**
	 * One ContentValues is reused, and each row puts the same three keys over the previous row's
	 * values. Each new row id is written back into its Category, or -1 when the insert fails. This
	 * overload does not touch the cache.
	 */
	public void categoryAddnew(CategoryList list){
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		
		try{
			db = mOpenHelper.getWritableDatabase();
			
			db.beginTransaction();
			for(int i=0; i<list.size(); i++){
				Category c = list.get(i);
				cv.put("Name", c.getName());
				cv.put("Code", c.getCode());
				cv.put("Icon", c.getIcon());
				
				long id = db.insert("Category", null, cv);
				c.setId(id);
			}
			db.setTransactionSuccessful();
		}finally{
			if(db != null){
				db.endTransaction();
			}
			mOpenHelper.close();
		}
	}
	
	
	/**
	 * id is assigned inside try, so if anything there throws, the method exits before setId and
	 * before the cache add.
	 */
	public void categoryAddnew(Category c){
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		cv.put("Name", c.getName());
		cv.put("Code", c.getCode());
		cv.put("Icon", c.getIcon());
		
		long id;
		
		try{
			db = mOpenHelper.getWritableDatabase();
			
			db.beginTransaction();
			id = db.insert("Category", null, cv);
			db.setTransactionSuccessful();
		}finally{
			if(db != null){
				db.endTransaction();
			}
			mOpenHelper.close();
		}
		
		c.setId(id);
		
		if(mCachedData != null){
			mCachedData.getCategoryList().add(c);
		}
	}
	
	/**
	 * Reads every Category row. A NULL Code or Icon leaves the Category's own value in place.
	 */
	public CategoryList categorySelect() {
		CategoryList list = new CategoryList();
		String sql = "select * from Category";

		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();

			Cursor c = db.rawQuery(sql, new String[] {});
			int index__id = c.getColumnIndex("_id");
			int indexCode = c.getColumnIndex("Code");
			int indexName = c.getColumnIndex("Name");
			int indexIcon = c.getColumnIndex("Icon");

			while (c.moveToNext()) {
				Category category = new Category();
				category.setId(c.getLong(index__id));
				category.setName(c.getString(indexName));
				if (!c.isNull(indexCode))
					category.setCode(c.getLong(indexCode));
				if (!c.isNull(indexIcon))
					category.setIcon(c.getString(indexIcon));

				list.add(category);
			}
			c.close();
		} finally {
			mOpenHelper.close();
		}

		return list;
	}
	
	/**
	 * Reads every Task row. IsHot is true for any non-zero value, and a NULL CategoryId leaves the
	 * Task's own value.
	 */
	public TaskList taskSelect() {
		TaskList list = new TaskList();
		String sql = "select * from Task";

		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();

			Cursor c = db.rawQuery(sql, new String[] {});
			int index__id = c.getColumnIndex("_id");
			int indexName = c.getColumnIndex("Name");
			int indexCategoryId = c.getColumnIndex("CategoryId");
			int indexInitialDate = c.getColumnIndex("InitialDate");
			int indexCurrentDate = c.getColumnIndex("CurrentDate");
			int indexRepeatMode = c.getColumnIndex("RepeatMode");
			int indexTurns = c.getColumnIndex("Turns");
			int indexNotify = c.getColumnIndex("Notify");
			int indexIsHot = c.getColumnIndex("IsHot");

			while (c.moveToNext()) {
				Task task = new Task();
				task.setId(c.getLong(index__id));
				task.setName(c.getString(indexName));
				if(!c.isNull(indexCategoryId))
					task.setCategoryId(c.getLong(indexCategoryId));
				task.setInitialDate(c.getInt(indexInitialDate));
				task.setCurrentDate(c.getInt(indexCurrentDate));
				task.setRepeatMode(c.getInt(indexRepeatMode));
				task.setTurns(c.getInt(indexTurns));
				task.setNotify(c.getInt(indexNotify));
				task.setIsHot(c.getInt(indexIsHot) != 0);
				list.add(task);
			}
			c.close();
		} finally {
			mOpenHelper.close();
		}

		return list;
	}
	
	public void taskDelete(long id) {
		SQLiteDatabase db = null;
		try {
			db = mOpenHelper.getWritableDatabase();

			db.beginTransaction();
			db.delete("Task", "_id=?", new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			mOpenHelper.close();
		}

		if (mCachedData != null) {
			mCachedData.removeTask(id);
		}
	}
	
	/**
	 * Writes all eight Task columns, IsHot included. A cached instance that is a different object
	 * from c is then brought in line through setCategoryId and copy.
	 */
	public void taskModify(Task c) {
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		
		cv.put("Name", c.getName());
		cv.put("CategoryId", c.getCategoryId());
		cv.put("InitialDate", c.getInitialDate());
		cv.put("CurrentDate", c.getCurrentDate());
		cv.put("RepeatMode", c.getRepeatMode());
		cv.put("Turns", c.getTurns());
		cv.put("Notify", c.getNotify());
		cv.put("IsHot", c.getIsHot());

		try {
			db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();
			db.update("Task", cv, "_id=?",
					new String[] { String.valueOf(c.getId()) });
			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			mOpenHelper.close();
		}

		if (mCachedData != null) {
			Task cachedTask = mCachedData.findTaskById(c.getId());
			if (cachedTask != null && cachedTask != c) {
				cachedTask.setCategoryId(c.getCategoryId());
				cachedTask.copy(c);
			}
		}
	}
	
	/**
	 * Inserts all rows in one transaction. The new ids are not written back to the Tasks, and the
	 * cache is not updated. IsHot is not among the columns written, so inserted rows get whatever
	 * the table supplies for it.
	 */
	public void taskAddnew(TaskList list){
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		
		try{
			db = mOpenHelper.getWritableDatabase();
			
			db.beginTransaction();
			for(int i=0; i<list.size(); i++){
				Task c = list.get(i);
				
				cv.put("Name", c.getName());
				cv.put("CategoryId", c.getCategoryId());
				cv.put("InitialDate", c.getInitialDate());
				cv.put("CurrentDate", c.getCurrentDate());
				cv.put("RepeatMode", c.getRepeatMode());
				cv.put("Turns", c.getTurns());
				cv.put("Notify", c.getNotify());
				
				db.insert("Task", null, cv);
			}
			db.setTransactionSuccessful();
		}finally{
			if(db != null){
				db.endTransaction();
			}
			mOpenHelper.close();
		}
	}
	
	/**
	 * Sets the new row id on c and appends c to the cache when the cache exists.
	 */
	public void taskAddnew(Task c){
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		
		cv.put("Name", c.getName());
		cv.put("CategoryId", c.getCategoryId());
		cv.put("InitialDate", c.getInitialDate());
		cv.put("CurrentDate", c.getCurrentDate());
		cv.put("RepeatMode", c.getRepeatMode());
		cv.put("Turns", c.getTurns());
		cv.put("Notify", c.getNotify());
		
		long id;
		
		try{
			db = mOpenHelper.getWritableDatabase();
			
			db.beginTransaction();
			id = db.insert("Task", null, cv);
			db.setTransactionSuccessful();
		}finally{
			if(db != null){
				db.endTransaction();
			}
			mOpenHelper.close();
		}
		
		c.setId(id);
		
		if(mCachedData != null){
			mCachedData.getTaskList().add(c);
		}
	}
	
	
	
	/**
	 * Returns the same list as categorySelect.
	 */
	public List<Category> serverCategorySelect(){
		return categorySelect();
	}
	
	/**
	 * Loads all tasks from the database and keeps only those whose CategoryId equals categoryId.
	 */
	public List<Task> serverTaskSelect(int categoryId){
		TaskList list = new TaskList();
		for (Task t : taskSelect()) {
			if (t.getCategoryId() == categoryId)
				list.add(t);
		}
		return list;
	}
}
