/*
 * Drives category settings through the real screens: HomeActivity's settings button,
 * SettingsActivity's first row, then CategorySettingActivity. Each child is built from the Intent
 * its parent started, and AppTestBase hands results back. Adding and renaming go through
 * AddnewCategoryActivity, and deleting goes through the long-press dialog. Each test checks the
 * rows shown on screen and also the categories that DataContext reads back, so a change must both
 * display and persist.
 */
package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.ui.HomeActivity;
import cn.nordaza.yiyidays.ui.SettingsActivity;
import cn.nordaza.yiyidays.ui.settings.AddnewCategoryActivity;
import cn.nordaza.yiyidays.ui.settings.CategorySettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Category settings: list, add, rename and delete, and the refusals. */
public class CategorySettingsTest extends AppTestBase {

	@Test
	public void addRenameAndDeleteUserCategories() {
		CategorySettingActivity cs = openCategorySettings(startApp());
		ListView list = (ListView) cs.findViewById(R.id.listView1);
		// The four presets always lead the list, so user categories begin at row 4.
		assertEquals("[生日, 纪念日, 节日, 节气]", rows(list).toString());

		// One add saves with the title-bar button and the other with button1; both must store the
		// name.
		save(cs, null, "工作", R.id.titleBarButtonSave);
		save(cs, null, "学习", R.id.button1);
		assertEquals("[生日, 纪念日, 节日, 节气, 工作, 学习]", rows(list).toString());

		// Tapping a user row starts the editor itself, so the following save passes the current
		// name and clicks no add button.
		tapRow(list, 4);
		save(cs, "工作", "工作2", R.id.titleBarButtonSave);
		assertEquals("[生日, 纪念日, 节日, 节气, 工作2, 学习]", rows(list).toString());

		delete(list, 5);
		assertEquals("[生日, 纪念日, 节日, 节气, 工作2]", rows(list).toString());
		// names() reads through DataContext rather than the list, confirming that the delete was
		// stored.
		assertEquals("[生日, 纪念日, 节日, 节气, 工作2]", names());
	}

	@Test
	public void refusesEmptyNameEditingOrDeletingPresetsAndDeletingUsedCategory() {
		HomeActivity home = startApp();
		Category used = new Category();
		used.setName("已用");
		DataContext.getInstance(app).categoryAddnew(used);
		// A task that refers to the new category is what later makes it undeletable.
		addTask("TaskUsing", 1, 0, 0, used.getId());
		CategorySettingActivity cs = openCategorySettings(home);
		ListView list = (ListView) cs.findViewById(R.id.listView1);

		click(cs, R.id.titleBarButtonAddnew);
		AddnewCategoryActivity add = child(cs, AddnewCategoryActivity.class);
		// Saving an empty name must show a toast and leave the editor open.
		click(add, R.id.titleBarButtonSave);
		assertEquals("未输入名称！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// Row 0 is a preset, refused for both editing and deleting.
		tapRow(list, 0);
		assertEquals("所选分类不可修改！", ShadowToast.getTextOfLatestToast());
		delete(list, 0);
		assertEquals("所选分类不可删除！", ShadowToast.getTextOfLatestToast());
		// Row 4 is 已用, refused because TaskUsing refers to it.
		delete(list, 4);
		assertEquals("未成功删除！因为指定分类已被引用。", ShadowToast.getTextOfLatestToast());
		assertEquals("[生日, 纪念日, 节日, 节气, 已用]", rows(list).toString());
		assertEquals("[生日, 纪念日, 节日, 节气, 已用]", names());
	}

	/** HomeActivity settings → SettingsActivity → row 分类设置. */
	private CategorySettingActivity openCategorySettings(HomeActivity home) {
		click(home, R.id.titleBarButtonSettings);
		SettingsActivity settings = child(home, SettingsActivity.class);
		ListView menu = (ListView) settings.findViewById(R.id.listView1);
		assertTrue(rows(menu).get(0).contains("分类设置"));
		tapRow(menu, 0);
		return child(settings, CategorySettingActivity.class);
	}

	/** In the AddnewCategoryActivity cs started: checks the name shown, types name, saves with button. */
	private void save(CategorySettingActivity cs, String shown, String name, int button) {
		// A null shown means adding, so the add button is clicked first; otherwise the caller has
		// already started the editor.
		if (shown == null) {
			click(cs, R.id.titleBarButtonAddnew);
		}
		AddnewCategoryActivity add = child(cs, AddnewCategoryActivity.class);
		EditText edit = (EditText) add.findViewById(R.id.editText1);
		assertEquals(shown == null ? "" : shown, edit.getText().toString());
		edit.setText(name);
		click(add, button);
		assertTrue(add.isFinishing());
		// handBack gives cs the editor's result, so the list can show the change before the
		// caller's next check.
		handBack(cs, add);
	}

	/** Long-presses a row and picks 删除 in the dialog. */
	private static void delete(ListView list, int position) {
		// The long-click listener is called directly with a freshly made row view, as a long press
		// would call it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
				position, list.getAdapter().getItemId(position));
		// Item 0 of the dialog is expected to be 删除.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
	}

	private String names() {
		StringBuilder sb = new StringBuilder();
		for (Category c : DataContext.getInstance(app).categorySelect()) {
			// Joins names as List.toString does, so names A and B give "[A, B]" and compare equal
			// to rows(...).toString().
			sb.append(sb.length() > 0 ? ", " : "[").append(c.getName());
		}
		return sb.append("]").toString();
	}
}
