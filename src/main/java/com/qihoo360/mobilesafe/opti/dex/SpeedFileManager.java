/*
 * Maintains per-app list files in the app's files directory. refreshSpeedFiles does its work only
 * when the marker file o_c_speed_p is absent and creates it. It looks up each name from
 * ApkInfoUtils.getPackageNames in TrashCacheDatabase and groups ids 1 and 2. It drops names found
 * in the history file o_c_speed_h, writes the rest to o_c_speed_g_p or o_c_speed_v_p, and
 * broadcasts the update-speed action when anything was written. updateSpeedEntry does the same for
 * a single entry, but only when the marker already exists. filterNewEntries also writes what it
 * returns to the history file.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 速度文件管理
 */
public class SpeedFileManager 
{

    private static final String TAG = SpeedFileManager.class.getSimpleName();

    protected Context context;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public SpeedFileManager(Context context) 
    {
        this.context = context;
    }

    /**
     * 刷新速度文件
     */
    public void refreshSpeedFiles() 
  {
        // An existing marker returns at once, so the full refresh runs only while the marker is
        // absent; a failure to create it is printed and the refresh still proceeds.
        File speedFile = new File(context.getFilesDir().getAbsolutePath(),
                "o_c_speed_p");

        // 检查文件是否存在
        if (!speedFile.exists()) 
        {
            try 
          {
                speedFile.createNewFile();
            } 
          catch (IOException e) 
          {
                e.printStackTrace();
            }
        } 
      else 
      {
          return;
      }

        // 读取APK列表
        List<String> list;

        // APK权重
        ArrayList<String> g_apps = new ArrayList<String>();
        ArrayList<String> v_apps = new ArrayList<String>();

        list = ApkInfoUtils.getPackageNames(context);

        // The database is closed in finally. An exception ends grouping for the remaining names
        // but keeps those already grouped.
        TrashCacheDatabase trashCacheDatabase = new TrashCacheDatabase(context);

        try 
        {
            // 遍历APK列表，获取权重
            for (String apkLabel : list) 
          {
                int weightID = trashCacheDatabase.getIdOf(apkLabel);

                // Ids other than 1 and 2 are ignored, and contains keeps each name once per group.
                if (weightID == 1) 
              {
                    if (!g_apps.contains(apkLabel)) 
                  {
                        g_apps.add(apkLabel);
                    }
                } 
              else if (weightID == 2) 
              {
                    if (!v_apps.contains(apkLabel)) 
                  {
                        v_apps.add(apkLabel);
                    }
                }
            }
        } 
      catch (Exception e) { } 
      finally 
      {
            trashCacheDatabase.close();
        }

        // 读文件
        List<String> hlist = null;
        boolean changed = false;

        // The history is read only when at least one group has something to filter.
        if ((g_apps.size() > 0) || (v_apps.size() > 0)) 
      {
            hlist = FileStore.readLines(context.getFilesDir()
                    .getAbsolutePath()
                    + File.separator
                    + "o_c_speed_h");
        }

        if (g_apps.size() > 0) 
      {
            List<String> result = filterNewEntries(g_apps, hlist);

            if (result.size() > 0) 
          {
                writeSpeedList(result, "o_c_speed_g_p");
                changed = true;
            }
        }

        if (v_apps.size() > 0) 
      {
            List<String> result = filterNewEntries(v_apps, hlist);

            if (result.size() > 0) 
          {
                writeSpeedList(result, "o_c_speed_v_p");
                changed = true;
            }
        }

        // One broadcast covers both lists, even when both were written.
        if (changed) 
      {
            Intent intent = new Intent(
                    "com.qihoo360.clear.ACTION_UPDATE_SPEED");
            context.sendBroadcast(intent);
        }

    }

    /**
     * 更新速度文件条目
     *
     * @param db
     *            数据库对象
     * @param entry
     *            条目
     */
    public void updateSpeedEntry(TrashCacheDatabase db, String entry) 
    {
        // Does nothing for an empty entry, a null db, a missing marker, or an id other than 1 or
        // 2.
        if (!TextUtils.isEmpty(entry) && (db != null)) 
        {
            File speedFile = new File(context.getFilesDir().getAbsolutePath(),
                    "o_c_speed_p");
            String speedFileName;

            if (speedFile.exists()) 
            {
                int weightID = db.getIdOf(entry);

                if (weightID == 1) 
                {
                    speedFileName = "o_c_speed_g_p";
                } 
                else if (weightID == 2) 
                {
                    speedFileName = "o_c_speed_v_p";
                } 
                else 
                {
                    return;
                }

                ArrayList<String> list = new ArrayList<String>();
                list.add(entry);

                List<String> hlist = FileStore.readLines(context.getFilesDir()
                        .getAbsolutePath()
                        + File.separator
                        + "o_c_speed_h");
                List<String> result = filterNewEntries(list, hlist);

                if (result.size() > 0) 
                {
                    writeSpeedList(result, speedFileName);

                    Intent intent = new Intent(
                            "com.qihoo360.clear.ACTION_UPDATE_SPEED");
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * 写入速度文件
     *
     * @param list
     *            APK信息列表
     * @param name
     *            文件名
     */
    private void writeSpeedList(List<String> list, String name) {
        if (list.size() == 0) 
      {
            return;
        }

        ArrayList<String> wlist = new ArrayList<String>();

        for (String apkLabel : list) 
      {
            // Each name is written as a line of the form name=0|0.
            wlist.add(apkLabel + "=0|0");
        }

        FileStore.writeLines(context, wlist, name);
    }

    /**
     * Returns the items of entries that are absent from knownEntries, keeping entries order and any
     * duplicates. A non-empty result is also written under "o_c_speed_h". The cost is entries size
     * times knownEntries size.
     */
    public List<String> filterNewEntries(List<String> entries, List<String> knownEntries) 
    {
        ArrayList<String> result = new ArrayList<String>();

        for (String s : entries) 
        {
            boolean found = false;

            // knownEntries must be non-null, since it is iterated directly.
            for (String t : knownEntries) 
            {
                if (t.equals(s)) 
                {
                    found = true;
                    break;
                }
            }

            if (!found) 
            {
                result.add(s);
            }
        }

        if (result.size() > 0) 
        {
            FileStore.writeLines(context, result, "o_c_speed_h");
        }

        return result;
    }
}
