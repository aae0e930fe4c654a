/*
 * Wraps a cloud listing response as an error number plus a Data holder with an update key and a
 * list of YunFile nodes.
 */
package com.qihoo.explorer.model;

import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloudNodeList implements Serializable {
    private static final long serialVersionUID = -7848497129696519236L;

    public int errno;
    public Data data = new Data();

    public CloudNodeList (int errno, FileNodeList.Data data) {
        this.errno = errno;
        // With null data the defaults stay, an empty key and an empty list; otherwise the SDK's
        // list is shared, not copied.
        if (data != null) {
            this.data.updateKey = data.update_key;
            this.data.nodeList = data.node_list;
        }
    }

    public class Data {

        public String updateKey;
        public List<YunFile> nodeList;

        public Data () {
            updateKey = "";
            nodeList = new ArrayList<YunFile>();
        }

    }

}
