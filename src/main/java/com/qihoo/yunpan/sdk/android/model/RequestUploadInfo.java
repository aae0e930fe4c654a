/*
 * Describes a file upload as a file hash, a block count and per-block details, and writes them by
 * hand into a JSON object string in toJson.
 */
package com.qihoo.yunpan.sdk.android.model;

import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestUploadInfo implements Serializable{

	private static final long serialVersionUID = 7558839156068645322L;
	public String fileHash = "";
	public long totalblock = 0L;
	public List<BlockInfo> block_info = new ArrayList<BlockInfo>();
	
	
	public RequestUploadInfo(){}
	
	
	/**
	 * String values are quoted but not escaped. The block_info array is written only when the list
	 * has entries, and null entries are skipped.
	 */
	public String toJson(){
		StringBuffer req = new StringBuffer("");
		req.append("{");
		try {
			if(this.block_info != null && !this.block_info.isEmpty()){
				int i, size = block_info.size();
				req.append("\"block_info\":[");
				for(i=0; i<size; i++){
					BlockInfo info = block_info.get(i);
					if(info != null){
						// Checking the last character instead of i puts a comma before every
						// written object but the first, even when leading entries are null. If all
						// entries are null the array is [].
						if(req.charAt(req.length() - 1) != '['){
							req.append(",");
						}
						req.append("{");
						boolean bNext = false;
						if(info.bhash != null){
							req.append("\"bhash\":" + "\"" + info.bhash + "\"");
							bNext = true;
						}
						if(info.bidx != null){
							if(bNext){
								req.append(",");
							}
							req.append("\"bidx\":" + "\"" + info.bidx + "\"");
							bNext = true;
						}
						if(info.dt != null){
							if(bNext){
								req.append(",");
							}
							req.append("\"dt\":" + "\"" + info.dt + "\"");
							bNext = true;
						}
						// Numbers are unquoted and dropped when negative. For example, bhash "a",
						// bsize 5, boffset 0 with bidx and dt null gives
						// {"bhash":"a","bsize":5,"boffset":0}.
						if(info.bsize >= 0){
							if(bNext){
								req.append(",");
							}
							req.append("\"bsize\":" + info.bsize);
							bNext = true;
						}
						if(info.boffset >= 0){
							if(bNext){
								req.append(",");
							}
							req.append("\"boffset\":" + info.boffset);
						}
						req.append("}");
					}
				}
				// The trailing comma is needed because fileHash is always written next.
				req.append("],");
			}
			req.append("\"fileHash\":" + "\"" + fileHash + "\",");
			req.append("\"totalblock\":" + totalblock);
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		// Runs even after an exception, so a partial object still gets its closing brace.
		req.append("}");
		return req.toString();
	}
}
