/*
 * Lists download tasks in a ListView. All DownloadTask records are read once from DatabaseManager
 * in onCreate and passed to a DownloadAdapter. It extends the plain Activity rather than
 * BaseActivity, so it has no shared title bar.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.haizhen.customone.R;
import com.hikvision.automobile.adapter.DownloadAdapter;
import com.hikvision.automobile.model.DownloadTask;
import com.hikvision.automobile.utils.DatabaseManager;

import java.util.List;

public class DownloadListActivity extends Activity {

    private ListView listView;
    private List<DownloadTask> downloadTasks;
    private DownloadAdapter adapter;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);

        context = this;
        listView = (ListView) findViewById(R.id.lv_download);

        // The list is read only here, so tasks that change later are not shown until the activity
        // is created again.
        downloadTasks = DatabaseManager.getInstance(context).findAll(DownloadTask.class);

        adapter = new DownloadAdapter(this, 0, downloadTasks);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position indexes the same list given to the adapter.
                downloadTasks.get(position).getDownloadState();
            }
        });
    }
}
