package cn.fenvaro.tools.soundmeter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.fenvaro.tools.soundmeter.models.RecordEntity;
import cn.fenvaro.tools.soundmeter.models.RecordModel;

import com.google.gson.Gson;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import database.RecordDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.TimeFormatter;

/**
 * Lists the records in History's order (newest first) with a check box each and deletes the
 * checked ones. Extras: "position" (History's 1-based position, checked on entry) and "range"
 * (first visible position and its top offset, to restore the scroll).
 */
public class HistoryDeleteActivity extends BaseActivity {
    private final List<RecordModel> records = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_delete);
        listView = findViewById(R.id.history_delete_list);
        loadRecords();

        List<String> labels = new ArrayList<>();
        for (RecordModel model : records) {
            String title = model.getTitle();
            labels.add(TextUtils.isEmpty(title) ? TimeFormatter.formatDateTime(model.getStartTime()) : title);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));

        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        if (position > 0) {
            listView.setItemChecked(position - 1, true);
        }
        int[] range = intent.getIntArrayExtra("range");
        if (range != null) {
            listView.setSelectionFromTop(range[0], range[1]);
        }

        findViewById(R.id.history_delete_btn).setOnClickListener(v -> deleteChecked());
    }

    /** Reads every record; the in-memory id is the entity's row id. */
    private void loadRecords() {
        Gson gson = new Gson();
        for (RecordEntity entity : RecordDatabase.getInstance(this).getAllRecords()) {
            RecordModel model = gson.fromJson(entity.getJson(), RecordModel.class);
            model.setId(entity.getId());
            records.add(model);
        }
        Collections.sort(records, (o1, o2) -> Long.compare(o2.getStartTime(), o1.getStartTime()));
    }

    /** Deletes the checked rows and their audio files, then returns RESULT_OK. */
    private void deleteChecked() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        RecordDatabase database = RecordDatabase.getInstance(this);
        for (int i = 0; i < records.size(); i++) {
            if (checked.get(i)) {
                RecordModel model = records.get(i);
                database.deleteRecord(model.getId());
                if (model.getFilePath() != null) {
                    new File(model.getFilePath()).delete();
                }
            }
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
