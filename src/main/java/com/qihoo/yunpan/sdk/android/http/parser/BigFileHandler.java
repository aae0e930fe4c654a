/*
 * Converts JSON response strings from the cloud-drive service into the SDK's model objects, one
 * static parser per response type, with no shared state between calls. Most parsers follow one
 * path: build an empty model, return it at once for null or empty input, copy errno and errmsg
 * through parseGeneralInfo, then fill fields from the "data" object only where the server sent a
 * non-null value. File and folder records found under several response shapes all go through
 * parseYunFile, so its field mapping is common to them. Malformed JSON or a value of the wrong
 * kind surfaces as a JSONException thrown to the caller; nothing is caught here.
 */
package com.qihoo.yunpan.sdk.android.http.parser;

import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.CommonTaskInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadMetaData;
import com.qihoo.yunpan.sdk.android.http.model.FileCreateDirInfo;
import com.qihoo.yunpan.sdk.android.http.model.FileInfo;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.FileVideoUrlInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.LinkCreateFileData;
import com.qihoo.yunpan.sdk.android.http.model.PreviewUrlInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncAddFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetDownloadInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadCommitInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadRequestInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserDetail;
import com.qihoo.yunpan.sdk.android.http.model.UserLevelInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;
import com.qihoo.yunpan.sdk.android.http.model.YunFileNode;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析器 
 */
public final class BigFileHandler{
	/**
	 * 解析基本结果集
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	public static GeneralInfo parseGeneralInfo(String content) throws JSONException {
		// Every other parser in this class calls this on its own raw input to copy the error
		// fields, so the rules here apply to all of them. Null or empty content returns a
		// GeneralInfo with errno and errmsg left at their defaults, without any JSON parsing.
		GeneralInfo generalInfo = new GeneralInfo();

		if (content != null && !content.equals("")) {
			JSONObject jo = new JSONObject(content);

			// In org.json, getString throws JSONException when the key is absent, so a non-empty
			// response lacking either errno or errmsg fails here, and the exception reaches
			// whichever parser was called. An empty-string value is skipped, which keeps the
			// model's default for that field.
			if (jo.getString("errno") != null && !jo.getString("errno").equals("")) {
				generalInfo.errno = jo.getString("errno");
			}
			if (jo.getString("errmsg") != null && !jo.getString("errmsg").equals("")) {
				generalInfo.errmsg = jo.getString("errmsg");
			}
		}

		return generalInfo;
	}

	/**
	 * 解析获取预览地址
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	public static PreviewUrlInfo parsePreviewUrl(String content, ArrayList<String> ids) throws JSONException {
		// A null or empty id list returns this empty object without reading content at all, even
		// when content holds valid URLs. The map keys are taken from the response's own nid
		// values.
		PreviewUrlInfo previewUrlInfo = new PreviewUrlInfo();

		if (content != null && !content.equals("") && ids != null && !ids.isEmpty()) {
			JSONObject jo = new JSONObject(content);

			// Content is parsed a second time here only to copy the error fields; everything under
			// data is read from jo.
			GeneralInfo generalInfo = parseGeneralInfo(content);
			previewUrlInfo.errno = generalInfo.errno;
			previewUrlInfo.errmsg = generalInfo.errmsg;

			if (!jo.isNull("data")) {
				JSONObject data = jo.getJSONObject("data");
				if (!data.isNull("urls")) {
					JSONArray url_detail = data.getJSONArray("urls");
					if (url_detail != null) {
						// The map is created only once a urls array is actually present, so a
						// response without data or without urls leaves urls as the model set it.
						if (previewUrlInfo.urls == null) {
							previewUrlInfo.urls = new HashMap<String, String>();
						}
						int nLen = url_detail.length();

						for (int i = 0; i < nLen; i++) {
							// getJSONObject(i) throws JSONException when an array element is not
							// an object, which aborts the whole response rather than skipping that
							// entry.
							JSONObject url_object = url_detail.getJSONObject(i);

							if (url_object != null) {
								String nid = "";
								String fileurl = "";
								if (!url_object.isNull("nid")) {
									nid = url_object.getString("nid");
								}

								if (!url_object.isNull("url")) {
									fileurl = url_object.getString("url");
								}

								// Entries missing either key, or carrying an empty value, are
								// dropped, and a repeated nid overwrites the earlier one because
								// HashMap.put replaces. Example:
								// [{nid:"a",url:"u1"},{nid:"a",url:"u2"},{nid:"b"}] ends as the
								// single mapping a to u2.
								if (nid != null && !nid.equals("") && fileurl != null && !fileurl.equals("")) {
									previewUrlInfo.urls.put(nid, fileurl);
								}
							}
						}
					}
				}
			}
		}

		return previewUrlInfo;
	}

	/**
	 * 解析YunFile对象
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private static YunFile parseYunFile(JSONObject json) throws JSONException  {
		// Returns null only for a null argument, and every caller checks for that before storing
		// the result. It is shared by the node, node-list, add-file, get-address, commit,
		// create-dir and file-info parsers, so a field added or changed here shows up in all of
		// them.
		YunFile info = null;
		
		if (json != null) {
			info = new YunFile();
			
			// isNull is true both for an absent key and for a JSON null, so each field is copied
			// only when the server sent a real value and otherwise keeps whatever default YunFile
			// was built with.
			if (!json.isNull("nid")) {
				info.nid = json.getString("nid");
			}
			if (!json.isNull("qid")) {
				info.qid = json.getString("qid");
			}
			if (!json.isNull("pid")) {
				info.pid = json.getString("pid");
			}
			if (!json.isNull("name")) {
				info.name = json.getString("name");
			}
			if (!json.isNull("type")) {
				// getInt and getLong throw JSONException when the value cannot be read as a
				// number, which fails the entire response, not just this field.
				info.type = json.getInt("type");
			}
			if (!json.isNull("count_size")) {
				info.count_size = json.getLong("count_size");
			}
			if (!json.isNull("status")) {
				info.status = json.getInt("status");
			}
			if (!json.isNull("attribute")) {
				info.attribute = json.getInt("attribute");
			}
			if (!json.isNull("favorite")) {
				info.favorite = json.getInt("favorite");
			}
			if (!json.isNull("create_time")) {
				info.create_time = json.getLong("create_time");
			}
			if (!json.isNull("modify_time")) {
				info.modify_time = json.getLong("modify_time");
			}
			if (!json.isNull("file_hash")) {
				info.file_hash = json.getString("file_hash");
			}
			if (!json.isNull("version")) {
				info.version = json.getInt("version");
			}
			if (!json.isNull("mtime")) {
				// mtime is kept as a string, while create_time and modify_time are read as longs;
				// they are separate fields and nothing here converts between them.
				info.mtime = json.getString("mtime");
			}
			if (!json.isNull("scid")) {
				info.scid = json.getString("scid");
			}
			if (!json.isNull("thumb")) {
				info.thumb = json.getString("thumb");
			}
			if (!json.isNull("preview")) {
				info.preview = json.getString("preview");
			}
			if (!json.isNull("file_category")) {
				info.file_category = json.getInt("file_category");
			}
			if (!json.isNull("nv")) {
				info.nv = json.getString("nv");
			}
		}
		
		return info;
	}
	
	/**
	 * 解析下载地址
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	public static SyncGetDownloadInfo parseSyncGetDownload(String content) throws JSONException {
		// The file_info list in the result must already exist on the model, because this method
		// only appends to it and never creates data or file_info itself.
		SyncGetDownloadInfo syncGetDownloadInfo = new SyncGetDownloadInfo();

		// Null or empty input returns the empty model before any JSON parsing, so no JSONException
		// is possible on this path; the same early return opens the parsers below.
		if (content == null || content.equals("")) {
			return syncGetDownloadInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		syncGetDownloadInfo.errno = generalInfo.errno;
		syncGetDownloadInfo.errmsg = generalInfo.errmsg;

		if (!jo.isNull("data")) {
			JSONObject data = jo.getJSONObject("data");
			// A data object with no file_info array returns with only errno and errmsg filled in.
			if (data == null || data.isNull("file_info")) {
				return syncGetDownloadInfo;
			}

			JSONArray fileinfo_array = data.getJSONArray("file_info");

			if (fileinfo_array != null) {
				int nLen = fileinfo_array.length();

				for (int i = 0; i < nLen; i++) {
					JSONObject fileinfo_json = fileinfo_array.getJSONObject(i);

					if (fileinfo_json != null) {
						// Every value here, including fsize and ver, is kept as a string, whereas
						// the block parsers further down read sizes and offsets as longs.
						DownloadFileInfo fileInfo = new DownloadFileInfo();

						if (!fileinfo_json.isNull("fpath")) {
							fileInfo.fpath = fileinfo_json.getString("fpath");
						}
						if (!fileinfo_json.isNull("ver")) {
							fileInfo.ver = fileinfo_json.getString("ver");
						}
						if (!fileinfo_json.isNull("ctime")) {
							fileInfo.ctime = fileinfo_json.getString("ctime");
						}
						if (!fileinfo_json.isNull("mtime")) {
							fileInfo.mtime = fileinfo_json.getString("mtime");
						}
						if (!fileinfo_json.isNull("fsize")) {
							fileInfo.fsize = fileinfo_json.getString("fsize");
						}
						if (!fileinfo_json.isNull("fhash")) {
							fileInfo.fhash = fileinfo_json.getString("fhash");
						}
						if (!fileinfo_json.isNull("nid")) {
							fileInfo.nid = fileinfo_json.getString("nid");
						}
						if (!fileinfo_json.isNull("dt")) {
							fileInfo.dt = fileinfo_json.getString("dt");
						}
						if (!fileinfo_json.isNull("url")) {
							fileInfo.url = fileinfo_json.getString("url");
						}
						if (!fileinfo_json.isNull("proxy")) {
							fileInfo.proxy = fileinfo_json.getString("proxy");
						}
						// Entries are appended in the order the server listed them, so index i in
						// the list matches position i in the response array.
						syncGetDownloadInfo.data.file_info.add(fileInfo);
					}
				}
			}
		}

		return syncGetDownloadInfo;
	}

	/**
	 * 获取下载Meta值
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	public static DownloadGetMetaInfo parseDownloadGetMeta(String content) throws JSONException {
		// Unlike most parsers, this one assigns a fresh DownloadMetaData, so the shape of data
		// depends on whether the response carried a data object.
		DownloadGetMetaInfo downloadGetMetaInfo = new DownloadGetMetaInfo();

		if (content == null || content.equals("")) {
			return downloadGetMetaInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		downloadGetMetaInfo.errno = generalInfo.errno;
		downloadGetMetaInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return downloadGetMetaInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return downloadGetMetaInfo;
		}

		// data is replaced only when the response has a data object; a response without one keeps
		// the model's original data value. block_info is then appended to the list that
		// DownloadMetaData itself provides.
		downloadGetMetaInfo.data = new DownloadMetaData();

		if (!data.isNull("btotal")) {
			downloadGetMetaInfo.data.btotal = data.getString("btotal");
		}

		if (!data.isNull("fsize")) {
			downloadGetMetaInfo.data.fsize = data.getString("fsize");
		}

		if (!data.isNull("fctime")) {
			downloadGetMetaInfo.data.fctime = data.getString("fctime");
		}

		if (!data.isNull("fmtime")) {
			downloadGetMetaInfo.data.fmtime = data.getString("fmtime");
		}

		if (!data.isNull("ver")) {
			downloadGetMetaInfo.data.ver = data.getString("ver");
		}

		if (!data.isNull("block_info")) {
			// Blocks keep the server's order. bidx is read as a string here, whereas
			// parseUploadRequest reads the same key as an int, so the two block types are not
			// interchangeable.
			JSONArray block_info_array = data.getJSONArray("block_info");

			if (block_info_array != null) {
				int nLen = block_info_array.length();

				for (int i = 0; i < nLen; i++) {
					JSONObject blockinfo_json = block_info_array.getJSONObject(i);

					if (blockinfo_json != null) {
						BlockInfo blockinfo = new BlockInfo();

						// bsize and boffset are longs, so offsets past the int range of about two
						// gigabytes are held without overflow.
						if (!blockinfo_json.isNull("bsize")) {
							blockinfo.bsize = blockinfo_json.getLong("bsize");
						}
						if (!blockinfo_json.isNull("boffset")) {
							blockinfo.boffset = blockinfo_json.getLong("boffset");
						}
						if (!blockinfo_json.isNull("bhash")) {
							blockinfo.bhash = blockinfo_json.getString("bhash");
						}
						if (!blockinfo_json.isNull("bidx")) {
							blockinfo.bidx = blockinfo_json.getString("bidx");
						}
						if (!blockinfo_json.isNull("dt")) {
							blockinfo.dt = blockinfo_json.getString("dt");
						}
						downloadGetMetaInfo.data.block_info.add(blockinfo);
					}
				}
			}
		}

		return downloadGetMetaInfo;
	}

	/**
	 * 解析YunFileNode对象
	 * @param jsonStr
	 * @return
	 * @throws JSONException 
	 */
	public static YunFileNode parseYunFileNode(String jsonStr) throws JSONException {
		// The data object itself is the file record here, unlike the add-file, get-address and
		// commit parsers that look for a nested file key inside data.
		YunFileNode yunNode = new YunFileNode();
		
		if (jsonStr == null || jsonStr.equals("")) {
			return yunNode;
		}

		JSONObject json = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		yunNode.errno = generalInfo.errno;
		yunNode.errmsg = generalInfo.errmsg;
		
		if (json.isNull("data")) {
			return yunNode;
		}
		JSONObject data = json.getJSONObject("data");
		
		if (data == null) {
			return yunNode;
		}
		
		// parseYunFile cannot return null for a non-null argument, so data is always set once this
		// line is reached.
		YunFile file = parseYunFile(data);
		if (file != null) {
			yunNode.data = file;
		}
		
		return yunNode;
	}
	
	/**
	 * 解析文件节点列表
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public static FileNodeList parseFileNodeList(String jsonStr) throws JSONException{
		// Produces the folder listing plus update_key; both node_list and data must already exist
		// on the model, since only their contents are written here.
		FileNodeList nodeList = new FileNodeList();
		
		if (jsonStr == null || jsonStr.equals("")) {
			return nodeList;
		}
		
		JSONObject json = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		nodeList.errno = generalInfo.errno;
		nodeList.errmsg = generalInfo.errmsg;
		
		if (json.isNull("data")) {
			return nodeList;
		}
		
		JSONObject data = json.getJSONObject("data");
		
		if (data == null) {
			return nodeList;
		}
		
		// update_key is stored as a string and copied independently of whether node_list is
		// present.
		if (!data.isNull("update_key")) {
			nodeList.data.update_key = data.getString("update_key");
		}
		if (!data.isNull("node_list")) {
			JSONArray node_list = data.getJSONArray("node_list");
			
			if (node_list != null) {
				int nLen = node_list.length();
				
				for (int i = 0; i < nLen; i++) {
					JSONObject itemObj = node_list.getJSONObject(i);
					// 获取项目数据
					if (itemObj != null) {
						// Each element is mapped through parseYunFile and appended in array order;
						// an element that is not an object makes getJSONObject throw and fails the
						// whole list.
						YunFile item = parseYunFile(itemObj);
						if (item != null) {
							nodeList.data.node_list.add(item);
						}
					}
				}
			}
		}
		
		return nodeList;
	}

	/**
	 * 快速秒传数据
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	public static SyncAddFileInfo parseSyncAddFile(String content) throws JSONException {
		// Reads the quick-add result: autoCommit, tk, up and ver are kept as strings and found as
		// an int, and the file record is parsed only when data holds a file object.
		SyncAddFileInfo syncAddFileInfo = new SyncAddFileInfo();

		if (content == null || content.equals("")) {
			return syncAddFileInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		syncAddFileInfo.errno = generalInfo.errno;
		syncAddFileInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return syncAddFileInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return syncAddFileInfo;
		}

		if (!data.isNull("autoCommit")) {
			syncAddFileInfo.data.autoCommit = data.getString("autoCommit");
		}
		if (!data.isNull("tk")) {
			syncAddFileInfo.data.tk = data.getString("tk");
		}
		if (!data.isNull("found")) {
			syncAddFileInfo.data.found = data.getInt("found");
		}
		if (!data.isNull("up")) {
			syncAddFileInfo.data.up = data.getString("up");
		}
		if (!data.isNull("ver")) {
			syncAddFileInfo.data.ver = data.getString("ver");
		}
		if (!data.isNull("file")) {
			// getJSONObject throws JSONException when file is present but is not an object.
			JSONObject file = data.getJSONObject("file");
			
			if (file != null) {
				YunFile yunFile = parseYunFile(file);
				if (yunFile != null) {
					syncAddFileInfo.data.file = yunFile;
				}
			}
		}

		return syncAddFileInfo;
	}

	/**
	 * 获取上传Key一些值包括ip：端口地址
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	public static SyncGetAddrInfo parseSyncGetAddr(String content) throws JSONException {
		// Reads the same keys as parseSyncAddFile plus proxy, all into the address model's data,
		// which must already exist.
		SyncGetAddrInfo syncGetAddrInfo = new SyncGetAddrInfo();

		if (content == null || content.equals("")) {
			return syncGetAddrInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		syncGetAddrInfo.errno = generalInfo.errno;
		syncGetAddrInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return syncGetAddrInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return syncGetAddrInfo;
		}

		if (!data.isNull("autoCommit")) {
			syncGetAddrInfo.data.autoCommit = data.getString("autoCommit");
		}
		if (!data.isNull("tk")) {
			syncGetAddrInfo.data.tk = data.getString("tk");
		}
		if (!data.isNull("found")) {
			syncGetAddrInfo.data.found = data.getInt("found");
		}
		if (!data.isNull("up")) {
			syncGetAddrInfo.data.up = data.getString("up");
		}
		if (!data.isNull("proxy")) {
			syncGetAddrInfo.data.proxy = data.getString("proxy");
		}
		if (!data.isNull("ver")) {
			syncGetAddrInfo.data.ver = data.getString("ver");
		}
		if (!data.isNull("file")) {
			JSONObject file = data.getJSONObject("file");
			
			if (file != null) {
				YunFile yunFile = parseYunFile(file);
				if (yunFile != null) {
					syncGetAddrInfo.data.file = yunFile;
				}
			}
		}

		return syncGetAddrInfo;
	}
	
	/**
	 * 上传请求响应
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	public static UploadRequestInfo parseUploadRequest(String content) throws JSONException {
		// Parses the upload request reply: the block total, the task id tid, and the per-block
		// list in the server's order.
		UploadRequestInfo uploadRequestInfo = new UploadRequestInfo();

		if (content == null || content.equals("")) {
			return uploadRequestInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		uploadRequestInfo.errno = generalInfo.errno;
		uploadRequestInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return uploadRequestInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return uploadRequestInfo;
		}

		if (!data.isNull("btotal")) {
			// btotal and the length of block_info are stored separately and are not compared here.
			uploadRequestInfo.data.btotal = data.getInt("btotal");
		}
		if (!data.isNull("tid")) {
			uploadRequestInfo.data.tid = data.getString("tid");
		}
		if (!data.isNull("block_info")) {
			// When block_info is present the list is replaced with a new one before it is filled;
			// when the key is absent, block_info stays as the model created it.
			uploadRequestInfo.data.block_info = new ArrayList<UploadBlock>();
			JSONArray block_info_array = data.getJSONArray("block_info");
			if (block_info_array != null) {
				int nLen = block_info_array.length();

				for (int i = 0; i < nLen; i++) {
					JSONObject blockinfo_json = block_info_array.getJSONObject(i);

					if (blockinfo_json != null) {
						UploadBlock blockinfo = new UploadBlock();

						if (!blockinfo_json.isNull("bsize")) {
							blockinfo.bsize = blockinfo_json.getLong("bsize");
						}
						if (!blockinfo_json.isNull("boffset")) {
							blockinfo.boffset = blockinfo_json.getLong("boffset");
						}
						if (!blockinfo_json.isNull("bhash")) {
							blockinfo.bhash = blockinfo_json.getString("bhash");
						}
						if (!blockinfo_json.isNull("bidx")) {
							// bidx, found, status and state are read with getInt, so a value that
							// cannot be converted to a number throws and aborts the whole reply.
							blockinfo.bidx = blockinfo_json.getInt("bidx");
						}
						if (!blockinfo_json.isNull("qid")) {
							blockinfo.qid = blockinfo_json.getString("qid");
						}
						if (!blockinfo_json.isNull("tid")) {
							blockinfo.tid = blockinfo_json.getString("tid");
						}
						if (!blockinfo_json.isNull("found")) {
							blockinfo.found = blockinfo_json.getInt("found");
						}
						if (!blockinfo_json.isNull("status")) {
							blockinfo.status = blockinfo_json.getInt("status");
						}
						if (!blockinfo_json.isNull("state")) {
							blockinfo.state = blockinfo_json.getInt("state");
						}

						// Example: a block_info array of two objects yields a list of two
						// UploadBlock entries, index 0 holding the first object's bsize, boffset
						// and bhash.
						uploadRequestInfo.data.block_info.add(blockinfo);
					}
				}
			}
		}
		
		return uploadRequestInfo;
	}

	/**
	 * 返回提交上传文件成功响应后数据
	 * @param content
	 * @return
	 * @throws JSONException 
	 */
	public static UploadCommitInfo parseUploadCommit(String content) throws JSONException {
		// Parses the commit reply: ver, tk and autoCommit as strings, plus the committed file
		// record when data holds a file object.
		UploadCommitInfo uploadCommitInfo = new UploadCommitInfo();
		
		if (content == null || content.equals("")) {
			return uploadCommitInfo;
		}

		JSONObject jo = new JSONObject(content);
		
		GeneralInfo generalInfo = parseGeneralInfo(content);
		uploadCommitInfo.errno = generalInfo.errno;
		uploadCommitInfo.errmsg = generalInfo.errmsg;
		
		if (jo.isNull("data")) {
			return uploadCommitInfo;
		}
		
		JSONObject data = jo.getJSONObject("data");
		
		if (data == null) {
			return uploadCommitInfo;
		}
		
		if (!data.isNull("ver")) {
			uploadCommitInfo.data.ver = data.getString("ver");
		}
		if (!data.isNull("tk")) {
			uploadCommitInfo.data.tk = data.getString("tk");
		}
		if (!data.isNull("autoCommit")) {
			uploadCommitInfo.data.autoCommit = data.getString("autoCommit");
		}
		
		// The file record is nested under data.file, not placed directly in data as in
		// parseFileInfo.
		if (!data.isNull("file")) {
			JSONObject file = data.getJSONObject("file");
			
			if (file != null) {
				YunFile yunFile = parseYunFile(file);
				if (yunFile != null) {
					uploadCommitInfo.data.file = yunFile;
				}
			}
		}
		
		return uploadCommitInfo;
	}
	

	/**
	 * Unlike the other parsers, Q, T and user are read from the top level of the response rather
	 * than from data. Of the user object only qid is copied, into a user field that must already
	 * exist on the model; errno and errmsg are still required by parseGeneralInfo.
	 */
	public static UserCenterInfo parseUserCenter(String content) throws JSONException {
		UserCenterInfo userCenterInfo = new UserCenterInfo();

		if (content == null || content.equals("")) {
			return userCenterInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		userCenterInfo.errno = generalInfo.errno;
		userCenterInfo.errmsg = generalInfo.errmsg;

		if (!jo.isNull("Q")) {
			userCenterInfo.Q = jo.getString("Q");
		}
		if (!jo.isNull("T")) {
			userCenterInfo.T = jo.getString("T");
		}
		if (!jo.isNull("user")) {
			JSONObject user = jo.getJSONObject("user");

			// A user object without qid leaves userCenterInfo.user.qid at its default.
			if (user != null && !user.isNull("qid")) {
				userCenterInfo.user.qid = user.getString("qid");
			}
		}

		return userCenterInfo;
	}

	/**
	 * 创建目录
	 * @param content
	 * @return
	 * @throws JSONException 
	 */
	public static FileCreateDirInfo parseFileCreateDir(String content) throws JSONException {
		// The new folder's record is the data object itself, mapped through parseYunFile.
		FileCreateDirInfo fileCreatedirInfo = new FileCreateDirInfo();

		if (content == null || content.equals("")) {
			return fileCreatedirInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		fileCreatedirInfo.errno = generalInfo.errno;
		fileCreatedirInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return fileCreatedirInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return fileCreatedirInfo;
		}
		
		YunFile file = parseYunFile(data);
		if (file != null) {
			fileCreatedirInfo.data = file;
		}
		
		return fileCreatedirInfo;
	}

	/**
	 * 重命名删除复制移动文件
	 * @param content
	 * @return
	 * @throws JSONException 
	 */
	public static FileInfo parseFileInfo(String content) throws JSONException {
		// The same shape serves rename, delete, copy and move replies: data is one file record,
		// parsed with parseYunFile.
		FileInfo fileInfo = new FileInfo();

		if (content == null || content.equals("")) {
			return fileInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		fileInfo.errno = generalInfo.errno;
		fileInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return fileInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return fileInfo;
		}
		
		YunFile file = parseYunFile(data);
		if (file != null) {
			fileInfo.data = file;
		}

		return fileInfo;
	}

	/**
	 * 创建外链文件
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	private static LinkCreateFileData parseLinkCreateFile(String content) throws JSONException {
		// Parses a share-link reply. Counts and status are ints, while deadline and create_time
		// are kept as strings; every field is copied into linkCreateFileData.data, which must
		// already exist.
		LinkCreateFileData linkCreateFileData = new LinkCreateFileData();

		if (content == null || content.equals("")) {
			return linkCreateFileData;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		linkCreateFileData.errno = generalInfo.errno;
		linkCreateFileData.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return linkCreateFileData;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return linkCreateFileData;
		}
		// Each key is optional; an absent or null key keeps the model's default for that field.
		if (!data.isNull("type")) {
			linkCreateFileData.data.type = data.getInt("type");
		}
		if (!data.isNull("node_count")) {
			linkCreateFileData.data.node_count = data.getInt("node_count");
		}
		if (!data.isNull("visit_count")) {
			linkCreateFileData.data.visit_count = data.getInt("visit_count");
		}
		if (!data.isNull("download_count")) {
			linkCreateFileData.data.download_count = data.getInt("download_count");
		}
		if (!data.isNull("save_count")) {
			linkCreateFileData.data.save_count = data.getInt("save_count");
		}
		if (!data.isNull("status")) {
			linkCreateFileData.data.status = data.getInt("status");
		}
		if (!data.isNull("sid")) {
			linkCreateFileData.data.sid = data.getString("sid");
		}
		if (!data.isNull("qid")) {
			linkCreateFileData.data.qid = data.getString("qid");
		}
		if (!data.isNull("shorturl")) {
			linkCreateFileData.data.shorturl = data.getString("shorturl");
		}
		if (!data.isNull("first_nid")) {
			linkCreateFileData.data.first_nid = data.getString("first_nid");
		}
		if (!data.isNull("first_scid")) {
			linkCreateFileData.data.first_scid = data.getString("first_scid");
		}
		if (!data.isNull("nids_md5")) {
			linkCreateFileData.data.nids_md5 = data.getString("nids_md5");
		}
		if (!data.isNull("password")) {
			linkCreateFileData.data.password = data.getString("password");
		}
		if (!data.isNull("deadline")) {
			linkCreateFileData.data.deadline = data.getString("deadline");
		}
		if (!data.isNull("create_time")) {
			linkCreateFileData.data.create_time = data.getString("create_time");
		}
		if (!data.isNull("url")) {
			linkCreateFileData.data.url = data.getString("url");
		}
		if (!data.isNull("basename")) {
			linkCreateFileData.data.basename = data.getString("basename");
		}
		if (!data.isNull("name")) {
			linkCreateFileData.data.name = data.getString("name");
		}

		return linkCreateFileData;
	}

	/**
	 * 解析账户相关参数
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	private static YunpanUserConfig parseUserConfig(String content) throws JSONException {
		// Builds the account configuration: a client id and a set of address pairs, each pair
		// holding an http and an https address.
		YunpanUserConfig userConfig = new YunpanUserConfig();

		if (content == null || content.equals("")) {
			return userConfig;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		userConfig.errno = generalInfo.errno;
		userConfig.errmsg = generalInfo.errmsg;
		// The raw response is stored once the error fields are read, so jsonStr is set even when
		// data turns out to be missing.
		userConfig.jsonStr = content;

		if (jo.isNull("data")) {
			return userConfig;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return userConfig;
		}

		if (!data.isNull("cid")) {
			userConfig.cid = data.getString("cid");
		}

		// Each address group (dl, api, q, wapi, up) is an array of which only element 0 is read.
		// The length checks stop getJSONObject(0) from throwing on an empty array, and a group
		// whose array is empty leaves its address pair unchanged.
		if (!data.isNull("addr")) {
			// getJSONObject throws JSONException if addr is present but not an object; the same
			// holds below for each group that is not an array.
			JSONObject addr = data.getJSONObject("addr");

			if (!addr.isNull("dl")) {
				JSONArray dl = addr.getJSONArray("dl");

				if (dl.length() > 0) {
					JSONObject address = dl.getJSONObject(0);

					if (!address.isNull("http")) {
						userConfig.dl_url.http = address.getString("http");
					}
					if (!address.isNull("https")) {
						userConfig.dl_url.https = address.getString("https");
					}
				}
			}

			if (!addr.isNull("api")) {
				JSONArray api = addr.getJSONArray("api");
				if (api.length() > 0) {
					JSONObject address = api.getJSONObject(0);

					if (!address.isNull("http")) {
						userConfig.api_url.http = address.getString("http");
					}
					if (!address.isNull("https")) {
						userConfig.api_url.https = address.getString("https");
					}
				}
			}

			if (!addr.isNull("q")) {
				JSONArray q = addr.getJSONArray("q");
				if (q.length() > 0) {
					JSONObject address = q.getJSONObject(0);
					if (!address.isNull("http")) {
						userConfig.q_url.http = address.getString("http");
					}
					if (!address.isNull("https")) {
						userConfig.q_url.https = address.getString("https");
					}
				}
			}

			if (!addr.isNull("wapi")) {
				JSONArray wapi = addr.getJSONArray("wapi");
				if (wapi.length() > 0) {
					JSONObject address = wapi.getJSONObject(0);
					if (!address.isNull("http")) {
						userConfig.wapi_url.http = address.getString("http");
					}
					if (!address.isNull("https")) {
						userConfig.wapi_url.https = address.getString("https");
					}
				}
			}
			if (!addr.isNull("up")) {
				JSONArray api = addr.getJSONArray("up");
				if (api.length() > 0) {
					JSONObject address = api.getJSONObject(0);
					if (!address.isNull("http")) {
						userConfig.up_url.http = address.getString("http");
					}
					if (!address.isNull("https")) {
						userConfig.up_url.https = address.getString("https");
					}
				}
			}

			// proxy is read only inside the addr branch, so a response with proxy but no addr
			// ignores it. Because this runs after addr.up, a non-empty proxy address overrides
			// up_url while an empty one leaves it. Example: addr.up[0] has http A and https C,
			// proxy.up[0] has http B and an empty https; up_url ends as http B and https C.
			if (!data.isNull("proxy")) {
				JSONObject proxy = data.getJSONObject("proxy");

				if (!proxy.isNull("up")) {
					JSONArray api_proxy = proxy.getJSONArray("up");
					if (api_proxy.length() > 0) {
						JSONObject address = api_proxy.getJSONObject(0);
						if (!address.isNull("http") && !address.getString("http").equals("")) {
							userConfig.up_url.http = address.getString("http");
						}
						if (!address.isNull("https") && !address.getString("https").equals("")) {
							userConfig.up_url.https = address.getString("https");
						}
					}
				}
			}
		}

		return userConfig;
	}

	/**
	 * 提交并验证上传分片是否正确
	 * @param content
	 * @return
	 * @throws JSONException 
	 */
	public static UploadBlockInfo parseUploadBlockInfo(String content) throws JSONException {
		// Reads the reply to a block submission; the only value taken from data is interval.
		UploadBlockInfo uploadBlockInfo = new UploadBlockInfo();

		if (content == null || content.equals("")) {
			return uploadBlockInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		uploadBlockInfo.errno = generalInfo.errno;
		uploadBlockInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return uploadBlockInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		// A data object with no interval returns with just errno and errmsg set.
		if (data == null || data.isNull("interval")) {
			return uploadBlockInfo;
		}

		// interval is stored as a string, so any conversion to a number is left to the caller.
		uploadBlockInfo.data.interval = data.getString("interval");

		return uploadBlockInfo;
	}

	/**
	 * 获取用户详细信息
	 * @param content
	 * @return
	 * @throws JSONException 
	 */
	private static UserDetail parseUserDetail(String content) throws JSONException {
		// Reads account details. level is read as an int and the sizes, counts, login time and ver
		// as longs, so storage totals beyond the int range are kept intact.
		UserDetail userDetail = new UserDetail();

		if (content == null || content.equals("")) {
			return userDetail;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		userDetail.errno = generalInfo.errno;
		userDetail.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return userDetail;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return userDetail;
		}

		if (!data.isNull("level")) {
			userDetail.data.level = data.getInt("level");
		}
		if (!data.isNull("last_login_time")) {
			userDetail.data.last_login_time = data.getLong("last_login_time");
		}
		if (!data.isNull("last_login_ip")) {
			userDetail.data.last_login_ip = data.getString("last_login_ip");
		}
		if (!data.isNull("login_count")) {
			userDetail.data.login_count = data.getLong("login_count");
		}
		if (!data.isNull("max_file_size")) {
			userDetail.data.max_file_size = data.getLong("max_file_size");
		}
		if (!data.isNull("count_node")) {
			userDetail.data.count_node = data.getLong("count_node");
		}
		if (!data.isNull("used_size")) {
			userDetail.data.used_size = data.getLong("used_size");
		}
		if (!data.isNull("total_size")) {
			userDetail.data.total_size = data.getLong("total_size");
		}
		if (!data.isNull("ver")) {
			// ver is a long here, while the file and commit parsers keep their ver values as
			// strings.
			userDetail.data.ver = data.getLong("ver");
		}
		if (!data.isNull("image_url")) {
			userDetail.data.image_url = data.getString("image_url");
		}

		return userDetail;
	}

	/**
	 * 获取用户等级经验
	 * @param content
	 * @return
	 * @throws JSONException 
	 */
	private static UserLevelInfo parseUserLevel(String content) throws JSONException {
		// Reads the level and experience record: both levels and the progress value are ints, the
		// experience amounts longs.
		UserLevelInfo userLevelInfo = new UserLevelInfo();

		if (content == null || content.equals("")) {
			return userLevelInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		userLevelInfo.errno = generalInfo.errno;
		userLevelInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return userLevelInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return userLevelInfo;
		}

		if (!data.isNull("level")) {
			userLevelInfo.data.level = data.getInt("level");
		}
		if (!data.isNull("nextlevel")) {
			userLevelInfo.data.nextlevel = data.getInt("nextlevel");
		}
		if (!data.isNull("exp")) {
			userLevelInfo.data.exp = data.getLong("exp");
		}
		if (!data.isNull("nextexp")) {
			userLevelInfo.data.nextexp = data.getLong("nextexp");
		}
		if (!data.isNull("current_level_minexp")) {
			userLevelInfo.data.current_level_minexp = data.getLong("current_level_minexp");
		}
		if (!data.isNull("upgrade_exp")) {
			userLevelInfo.data.upgrade_exp = data.getLong("upgrade_exp");
		}
		if (!data.isNull("upgrade_progress")) {
			userLevelInfo.data.upgrade_progress = data.getInt("upgrade_progress");
		}

		return userLevelInfo;
	}

	/**
	 * 登录返回数据
	 * @param content
	 * @return
	 * @throws JSONException 
	 */
	private static UserLoginInfo parseUserLogin(String content) throws JSONException {
		// Reads qid and token from the login reply into userLoginInfo.data, which must already
		// exist.
		UserLoginInfo userLoginInfo = new UserLoginInfo();

		if (content == null || content.equals("")) {
			return userLoginInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		userLoginInfo.errno = generalInfo.errno;
		userLoginInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return userLoginInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return userLoginInfo;
		}

		if (!data.isNull("qid")) {
			userLoginInfo.data.qid = data.getString("qid");
		}
		if (!data.isNull("token")) {
			userLoginInfo.data.token = data.getString("token");
		}

		return userLoginInfo;
	}

	/**
	 * 解析任务奖励
	 * @param content
	 * @return
	 * @throws JSONException 
	 */
	private static CommonTaskInfo parseCommonTask(String content) throws JSONException {
		// Unlike the other parsers, the reward values are written straight onto commonTaskInfo
		// rather than onto a nested data object.
		CommonTaskInfo commonTaskInfo = new CommonTaskInfo();

		if (content == null || content.equals("")) {
			return commonTaskInfo;
		}

		JSONObject jo = new JSONObject(content);

		GeneralInfo generalInfo = parseGeneralInfo(content);
		commonTaskInfo.errno = generalInfo.errno;
		commonTaskInfo.errmsg = generalInfo.errmsg;

		if (jo.isNull("data")) {
			return commonTaskInfo;
		}

		JSONObject data = jo.getJSONObject("data");

		if (data == null) {
			return commonTaskInfo;
		}

		// Both rewards are read as longs, and each keeps its default when absent or null.
		if (!data.isNull("reward_size")) {
			commonTaskInfo.reward_size = data.getLong("reward_size");
		}
		if (!data.isNull("reward_exp")) {
			commonTaskInfo.reward_exp = data.getLong("reward_exp");
		}

		return commonTaskInfo;
	}
	
	/**
	 * 解析视频播放地址
	 * @param content
	 * @return
	 * @throws JSONException 
	 */
	private static FileVideoUrlInfo parseFileVideoUrl(String content) throws JSONException {
		// Here data is a single string value, the playback address, rather than an object.
		FileVideoUrlInfo videoUrlInfo = new FileVideoUrlInfo();
		
		if (content == null || content.equals("")) {
			return videoUrlInfo;
		}
		
		JSONObject jo = new JSONObject(content);
		
		GeneralInfo generalInfo = parseGeneralInfo(content);
		videoUrlInfo.errno = generalInfo.errno;
		videoUrlInfo.errmsg = generalInfo.errmsg;
		
		if (!jo.isNull("data")) {
			// getString reads data directly; a data value that is an object or array would be
			// returned in its JSON text form.
			videoUrlInfo.url = jo.getString("data");
		}
		
		return videoUrlInfo;
	}
	
}
