/*
 * Edits or creates a single category: onCreate loads either a clone of the cached category whose
 * id arrives in the "id" extra or a fresh Category, and shows its name. Either the button or the
 * title-bar save action leads to doSave, which checks the name and starts SaveTask. SaveTask
 * writes through DataContext off the main thread, then on success returns RESULT_OK with the
 * category id and closes the screen.
 */
package cn.nordaza.yiyidays.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.ui.BaseActivity;

/**
 * 新增、修改类别
 */
public class AddnewCategoryActivity extends BaseActivity implements View.OnClickListener {
    private static final String sIconList[] = new String[]{
            "fa-bell", "fa-bug", "fa-bicycle", "fa-archive", "fa-bus",
    };

    /**
     * The category being edited; after onCreate it is never null, and an id of 0 marks it as new.
     */
    private Category mCategory;

    private EditText mEditText1;
    private Button mButton1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which is treated as add-new.
            long id = intent.getLongExtra("id", 0);
            if (id != 0) {
                // Edits go to the object returned by clone(), so the name is set on that copy and
                // the cached object is not handed to the form directly.
                Category cat = DataContext.getInstance(this).getCachedData().findCategoryById(id);
                if (cat != null)
                    mCategory = (Category) cat.clone();
            }else{
                mCategory = new Category();
            }
        }

        // Covers a null intent and an id that findCategoryById did not resolve, so both fall back
        // to creating a new category.
        if (mCategory == null) mCategory = new Category();

        setContentView(R.layout.activity_addnew_category);

        mEditText1 = findViewById(R.id.editText1);

        mButton1 = (Button) findViewById(R.id.button1);
        mButton1.setOnClickListener(this);

        if (mCategory != null) {
            mEditText1.setText(mCategory.getName());
        }

        // The title follows the same id-equals-0 rule that SaveTask uses to choose between add and
        // modify.
        if (mCategory.getId() == 0) {
            setTitleText(R.string.title_settings_category_addnew);
        } else {
            setTitleText(R.string.title_settings_category_modify);
        }

        initTitleBarButtons();
    }

    private void doSave() {
        String s;
        s = mEditText1.getText().toString();
        // An empty name stops the save with a toast, and the category is left unchanged.
        if (s.length() == 0) {
            Toast.makeText(this, "未输入名称！", Toast.LENGTH_SHORT).show();
            return;
        }

        mCategory.setName(s);

        SaveTask task = new SaveTask();
        task.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button1) {
            doSave();
        }
    }

    @Override
    protected void processTitleBarButtonClick(View v) {
        super.processTitleBarButtonClick(v);

        switch (v.getId()) {
            case R.id.titleBarButtonSave:
                doSave();
                break;
        }
    }

    /**
     * Runs on a background thread; mException carries any failure from doInBackground to
     * onPostExecute, which runs after it on the main thread.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mException != null) {
                Toast.makeText(AddnewCategoryActivity.this, "未成功保存！", Toast.LENGTH_SHORT).show();
            } else {
                Intent data = new Intent();
                // The caller gets mCategory's id as the "id" extra after categoryAddnew or
                // categoryModify has run.
                data.putExtra("id", mCategory.getId());
                AddnewCategoryActivity.this.setResult(Activity.RESULT_OK, data);
                AddnewCategoryActivity.this.finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            DataContext dataContext;

            dataContext = DataContext.getInstance(getApplicationContext());
            try {
                // Id 0 means the category is not stored yet, so it is added; any other id is
                // modified in place.
                if (mCategory.getId() == 0) {
                    dataContext.categoryAddnew(mCategory);
                } else {
                    dataContext.categoryModify(mCategory);
                }
            } catch (Exception ex) {
                mException = ex;
            }
            return null;
        }
    }
}
