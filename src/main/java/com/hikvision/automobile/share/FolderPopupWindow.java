/*
 * Shows the album folders in a popup as single-choice rows labelled with each folder's name and
 * file count, and passes the tapped FolderInfo to a listener. The labels are built from the
 * folders list in the same order, so a row's click position indexes that list directly.
 * selectFolder marks a row as checked from outside the popup.
 */
package com.hikvision.automobile.share;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.haizhen.customone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹选择弹窗：每行显示文件夹名称和文件数
 */
public class FolderPopupWindow extends PopupWindow {

    public interface OnFolderSelectListener {
        void onFolderSelected(FolderInfo folder);
    }

    private final List<FolderInfo> folders;
    private final ListView listView;
    private OnFolderSelectListener listener;

    public FolderPopupWindow(int width, int height, List<FolderInfo> folders, View root) {
        // The popup is focusable, and with the transparent background and outside touch set below,
        // a touch outside the popup closes it.
        super(root, width, height, true);
        this.folders = folders;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        List<String> labels = new ArrayList<>();
        for (FolderInfo folder : folders) {
            // A null name is the combined folder and shows the all_folders string. For example, a
            // folder named Camera with 12 paths gets the label "Camera (12)".
            String name = folder.getDirName() != null ? folder.getDirName()
                    : root.getContext().getString(R.string.all_folders);
            labels.add(name + " (" + folder.getPaths().size() + ")");
        }
        listView = (ListView) root.findViewById(R.id.lv_dir);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(root.getContext(),
                android.R.layout.simple_list_item_single_choice, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive before a listener is set are ignored.
                if (listener != null) {
                    listener.onFolderSelected(FolderPopupWindow.this.folders.get(position));
                }
            }
        });
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    public void selectFolder(FolderInfo folder) {
        int index = folders.indexOf(folder);
        // indexOf matches by identity, since FolderInfo keeps Object.equals. A folder not in the
        // list gives -1 and checks the first row instead, which is the combined folder when the
        // list comes from MediaLoader.
        listView.setItemChecked(index < 0 ? 0 : index, true);
    }
}
