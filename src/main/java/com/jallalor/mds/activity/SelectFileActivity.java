/*
 * onCreate reads the step data, lists the bin folder through FileFilters.BinFileFilter and shows
 * the file names. It fills files and the adapter's names in the same order, so one list position
 * indexes both. A click and a back press both end in sendAnswer. sendAnswer packs a single item
 * into a ListResult and hands it to the analyse presenter's result handler.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.FileFilters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lists the saved .bin files under rootPath/bin_file/ for a diagnosis step (UiShowData type 13,
 * extra "UIShowData"). Picking one answers the step with the file's full path; going back answers
 * "NO".
 */
public class SelectFileActivity extends AnalyseActivity {

    /**
     * Read once in onCreate; sendAnswer copies its type and label into every answer, so the extra
     * must be present before any answer is sent.
     */
    private UiShowData showData;
    /**
     * Parallel to the adapter's names: entry i here is row i of the list.
     */
    private List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showData = (UiShowData) getIntent().getSerializableExtra("UIShowData");
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);

        File dir = new File(StoragePaths.rootDir + File.separator + "bin_file" + File.separator);
        // listFiles gives null when the folder is missing or cannot be read; the list is then
        // empty and only a back press can answer.
        File[] found = dir.listFiles(new FileFilters.BinFileFilter());
        List<String> names = new ArrayList<>();
        if (found != null) {
            for (File file : found) {
                files.add(file);
                names.add(file.getName());
            }
        }
        ListView listView = (ListView) findViewById(R.id.select_file_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The answer is the absolute path, not the name shown in the row.
                sendAnswer(files.get(position).getAbsolutePath());
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_file;
    }

    @Override
    public void onBackPressed() {
        // The answer is sent before the default back handling closes the screen, so the step
        // waiting on this screen always gets a reply.
        sendAnswer("NO");
        super.onBackPressed();
    }

    private void sendAnswer(String item) {
        ListResult result = new ListResult();
        // The step's type goes into the count field and its label into the message; the item
        // vector always holds exactly one entry.
        result.setCount(showData.getType());
        result.setMessage(showData.getLabel());
        Vector<String> items = new Vector<String>();
        items.add(item);
        result.setItems(items);
        mAnalysePresenter.getResultHandler().sendResult(result);
    }
}
