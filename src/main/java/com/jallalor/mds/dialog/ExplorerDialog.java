/*
 * Full-screen list activity for browsing folders and picking one file, returned in the filepath
 * extra with RESULT_OK. Each row is a map of title, info (the full path) and img (a drawable id);
 * the folder icon doubles as the marker for rows that navigate instead of select. Every navigation
 * reloads the rows from currentDir and sets a new adapter. Away from the storage root a Back to
 * ../ row heads the list, and both a click on it and the back key use it to move up.
 */
package com.jallalor.mds.dialog;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.jallalor.mds.adapter.ExplorerAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExplorerDialog extends ListActivity {

    private String title;
    private String fileType;
    /**
     * Overwritten by readExtras before the first listing.
     */
    private String currentDir = Environment.getExternalStorageDirectory().getPath();
    private List<Map<String, Object>> fileList;
    private ExplorerAdapter adapter;
    private void returnResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("filepath", path);
        setResult(RESULT_OK, intent);
        this.finish();
    }


    /**
     * Rebuilds rows for currentDir; when listFiles returns null, as for an unreadable folder, only
     * the back row, if any, is listed.
     */
    private List<Map<String, Object>> loadFiles() {
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        File currentFolder = new File(currentDir);
        File[] elements = currentFolder.listFiles();
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        // The back row carries the parent path and the folder icon, so clicking it navigates up
        // like any folder.
        if (!currentDir.equals(rootPath)) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", "Back to ../");
            item.put("info", currentFolder.getParent());
            item.put("img", R.drawable.ex_folder);
            files.add(item);
        }
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("title", elements[i].getName());
                item.put("info", elements[i].getPath());
                if (elements[i].isDirectory()) {
                    item.put("img", R.drawable.ex_folder);
                } else {
                    item.put("img", R.drawable.ex_doc);
                }
                files.add(item);
            }
        }
        return files;
    }


    /**
     * Reads the window title, the file filter and the starting folder; the intent must carry
     * extras.
     */
    public void readExtras() {
        Bundle extras = getIntent().getExtras();
        title = extras.getString("explorer_title");
        fileType = extras.getString("file_type");
        currentDir = extras.getString("explorer_path");
    }
    private boolean fileFormatMatch = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        setTitle(title);
        fileList = loadFiles();
        adapter = new ExplorerAdapter(this, fileList);
        setListAdapter(adapter);
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the window to the display's full pixel size.
        lp.height = dm.heightPixels;
        lp.width = dm.widthPixels;
        getWindow().setAttributes(lp);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves up when the first row is the back row; otherwise it closes the picker
            // without setting a result.
            if (!fileList.isEmpty() && fileList.get(0).get("title").equals("Back to ../")) {
                currentDir = (String) fileList.get(0).get("info");
                fileList = loadFiles();
                adapter = new ExplorerAdapter(this, fileList);
                setListAdapter(adapter);
                return true;
            } else {
                this.finish();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The icon id alone decides folder versus file, so the back row and real folders both
        // navigate.
        if ((Integer) fileList.get(position).get("img") == R.drawable.ex_folder) {
            currentDir = (String) fileList.get(position).get("info");
            fileList = loadFiles();
            adapter = new ExplorerAdapter(this, fileList);
            setListAdapter(adapter);
        } else {
            String fileName = fileList.get(position).get("title").toString().toUpperCase();
            String filePath = fileList.get(position).get("info").toString();
            // ALL in any letter case accepts every file. Otherwise, e.g. "2,.bin,.hex" gives a
            // count of 2 and checks .BIN then .HEX against the upper-cased name, so DATA.HEX
            // matches; the count must not exceed the suffixes given, or indexing past the array
            // throws.
            if (!fileType.toUpperCase().equals("ALL")) {
                // first entry is the hex count of the extensions that follow
                String[] types = fileType.split(",");
                int size = Integer.parseInt(types[0], 16);
                for (int i = 0; i < size; i++) {
                    if (fileName.endsWith(types[i + 1].toUpperCase())) {
                        fileFormatMatch = true;
                        break;
                    } else {
                        fileFormatMatch = false;
                    }
                }
            } else {
                fileFormatMatch = true;
            }
            // A mismatch shows a short toast and keeps the picker open.
            if (fileFormatMatch) {
                returnResult(filePath);
            } else {
                String prompt = getApplication().getResources().getString(R.string.ecu_brush_write_file_type_errors);
                ToastUtil.showToastWithDuration(this, prompt, Toast.LENGTH_SHORT);

            }

        }
    }
}
