/*
 * Keeps path lists for a speed test in files under the app's files dir. refreshSpeedLists runs
 * once, guarded by the o_c_speed_p_new flag file. It types every scan path through
 * TrashDatabase2.getTypeId, writes all typed paths to o_c_speed_a_p, and appends paths missing
 * from the o_c_speed_h history to one list file per type. addPath handles single paths the same
 * way only after that flag exists, and it broadcasts an update when it records one.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpeedFileManager {
	private static final String TAG = SpeedFileManager.class.getSimpleName();
	protected Context context;

	public SpeedFileManager(Context context){
		this.context=context;
	}
	
	public void refreshSpeedLists(){
		File speedNewFile = new File(context.getFilesDir().getAbsolutePath(),"o_c_speed_p_new");
		// The flag is created before the work, so later calls skip the whole refresh even if this
		// one fails partway.
		if(!speedNewFile.exists()){
			try {
				speedNewFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			List<String> paths_green = new ArrayList<String>();
			List<String> paths_yellow = new ArrayList<String>();
			List<String> paths_normal = new ArrayList<String>();

			List<String> speedToRead = new ArrayList<String>();
			List<String> pathList = ApkInfoUtils.getScanPaths(context);
			TrashDatabase2 database = new TrashDatabase2(context);
			try{
				for(String path : pathList){
					// Types 1 and 2 are kept without duplicates, and type 11 is not deduplicated.
					// Type 12 only enters the combined list, written as path|typeId.
					int typeId = database.getTypeId(path);
					if(typeId == 1){
						if(!paths_green.contains(path))paths_green.add(path);
					}else if(typeId == 2){
						if(!paths_yellow.contains(path))paths_yellow.add(path);
					}else if(typeId == 11){
						paths_normal.add(path);
					}
					if(typeId == 1 || typeId == 2 || typeId == 11 || typeId == 12)
						speedToRead.add(path+"|"+typeId);
				}
			}catch(Exception e){
			} finally{
				database.close();;
			}
			//保存所有带类型的路径
			saveScanList(speedToRead);
			
			List<String> records=null;
			// The history file is read only when some list has entries to filter.
			if(paths_green.size()>0 || paths_yellow.size()>0 || paths_normal.size()>0){
				records=FileUtils.readNonEmptyLines(context.getFilesDir().getAbsolutePath()+File.separator+"o_c_speed_h");
			}
			if(paths_green.size()>0){
				List<String> newGreens=filterNewPaths(paths_green, records);
				if(newGreens.size()>0)writeListToFile(newGreens,"o_c_speed_g_p");
			}
			if(paths_yellow.size()>0){
				List<String> newYellows=filterNewPaths(paths_yellow, records);
				if(newYellows.size()>0)writeListToFile(newYellows,"o_c_speed_v_p");
			}
			if(paths_normal.size()>0){
				List<String> newNormals=filterNewPaths(paths_normal, records);
				if(newNormals.size()>0)writeListToFile(newNormals,"o_c_speed_p_p");
			}
		}
	}
	
	/**
	 * 保存路径列表
	 * @param lists
	 */
	private void saveScanList(List<String> lists){
		if(lists.size()==0)return;
		File speedAllFile = new File(context.getFilesDir().getAbsolutePath(),"o_c_speed_a_p");
		FileUtils.writeLines(speedAllFile.getAbsolutePath(), lists);
	}
	
	public void addPath(TrashDatabase2 database,String path){
		if(!TextUtils.isEmpty(path) && database != null){
			File speedNewFlag = new File(context.getFilesDir().getAbsolutePath(),"o_c_speed_p_new");
			// Before refreshSpeedLists has created the flag, single paths are not recorded.
			if(!speedNewFlag.exists())return;
			int typeId = database.getTypeId(path);
			String recordPath = null;
			// Type 12 and other types have no list file, so nothing is written or broadcast for
			// them.
			if(typeId == 1){
				recordPath = "o_c_speed_g_p";
			}else if(typeId == 2){
				recordPath = "o_c_speed_v_p";
			}else if(typeId == 11){
				recordPath = "o_c_speed_p_p";
			}
			if(recordPath !=null){
				List<String> paths = new ArrayList<String>();
				paths.add(path);
				List<String> records = FileUtils.readNonEmptyLines(context.getFilesDir().getAbsolutePath()+File.separator+"o_c_speed_h");
				List<String> newAdd = filterNewPaths(paths,records);
				if(newAdd.size() > 0){
					writeListToFile(newAdd, recordPath);
					//发广播通知测速更新
					Intent i = new Intent("com.qihoo360.clear.ACTION_UPDATE_SPEED");
					context.sendBroadcast(i);
				}
			}
		}
	}
	
	
	/**
	 * 把路径保存起来。
	 * @param pathLists
	 * @param fileName
	 */
	private void writeListToFile(List<String> pathLists,String fileName){
		if(pathLists.size()==0)return;
		List<String> wPathLists=new ArrayList<String>();
		for(String line : pathLists){
			// Each path gets a fixed suffix; for example, a/b becomes a/b=0|0.
			wPathLists.add(line+"=0|0");
		}
		FileUtils.appendLines(context, wPathLists, fileName);
	}
	
	/**
	 * 过滤出未记录的路径，并把它们追加到记录中
	 * @param pathLists
	 * @param records
	 * @return
	 */
	public List<String> filterNewPaths(List<String> pathLists, List<String> records){
		// records must not be null. A path counts as new unless it equals some record exactly.
		List<String> uniques = new ArrayList<String>();
		for(String path : pathLists){
			boolean bExists=false;
			for(String record : records){
				if(record.equals(path)){
					bExists=true;
				}
			}
			if(!bExists)uniques.add(path);
		}
		// New paths are appended to the history here, but the caller's records list is not
		// updated. Within refreshSpeedLists, each list is therefore checked only against history
		// read before any append.
		if(uniques.size() > 0){
			FileUtils.appendLines(context, uniques, "o_c_speed_h");
		}
		return uniques;
	}
	
}
