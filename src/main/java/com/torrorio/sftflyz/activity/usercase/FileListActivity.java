/*
 * Lets the user browse the device's files, starting at external storage or at the root when no
 * card is mounted, and pick one file. The chosen file's absolute path is returned in the "path"
 * extra with result code 5. Tapping a directory replaces the list with that directory's entries
 * and raises a depth counter. finish() is overridden so that each call moves up one parent
 * directory until the depth is back to 1, and only then closes the activity.
 */
package com.torrorio.sftflyz.activity.usercase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.adapter.FileManagerAdapter;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileListActivity extends Activity implements AdapterView.OnItemClickListener
{
    private ListView file_phone_list;

    private FileManagerAdapter adapter;

    private ArrayList<Map<String, Object>> infos = null;

    /**
     * Depth of the listing on screen, starting at 1 for the first directory shown; finish() uses
     * it to choose between moving up a level and really closing.
     */
    private int num = 1;

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.file_phone_list);
        TextView t = (TextView) findViewById(R.id.common_title_text);
        t.setText("选择文件");
        file_phone_list = (ListView) this.findViewById(R.id.file_phone_list);
        file_phone_list.setOnItemClickListener(this);
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            path = FileUtil.getEnvironmentPath();
        }
        else
        {
            path = "/";
        }
        initList(path);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (position>=0)
        {
            Map<String, Object> m = infos.get(position);
            String type = (String) m.get("file_type");
            if (type.equals("directory"))
            {
                num++;
                path = m.get("path").toString();
                initList(path);
            }
            if (type.equals("file"))
            {
                // Setting num back to 1 before finish() makes the override close the activity
                // instead of moving to a parent directory.
                num=1;
                Intent intent = new Intent();
                intent.putExtra("path", m.get("path").toString());
                setResult(5, intent);
                finish();
            }
        }
        else
        {
            return;
        }
    }

    private void initList(String path)
    {
        File file = new File(path);
        File[] fileList = file.listFiles();
        // infos is replaced on every call, so positions in onItemClick always index the listing
        // now on screen.
        infos = new ArrayList<Map<String, Object>>();
        Map<String, Object> m = new HashMap<String, Object>();
        try
        {
            // listFiles() returns null for an unreadable path or one that is not a directory; the
            // exception from reading length is caught, and an empty list is shown.
            for (int i = 0; i < fileList.length; i++)
            {
                m = new HashMap<String, Object>();
                File fileItem = fileList[i];
                if (fileItem.isDirectory())
                {
                    // Only directories get an "icon" entry; file maps carry no icon key.
                    m.put("icon", R.drawable.directory);
                    m.put("file_type", "directory");
                }
                // this is a file
                else
                {
                    m.put("file_type", "file");
                }
                m.put("name", fileItem.getName());
                m.put("path", fileItem.getAbsolutePath());
                infos.add(m);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        adapter = new FileManagerAdapter(this);
        adapter.setFileListInfo(infos);
        file_phone_list.setAdapter(adapter);
    }

    @Override
    public void finish()
    {
        // Example: after opening two directories num is 3, so two finish() calls move up two
        // parents and the third closes the activity.
        if (num!=1)
        {
            File f = new File(path);
            File pf = f.getParentFile();
            path = pf.getPath();
            initList(path);
            num--;
        }
        else
        {
            super.finish();
        }
    }
}
