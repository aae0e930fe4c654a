/*
 * Pins the SDK's request-building and parsing rules against values computed here. Covered are
 * per-block hashing of a file, request signing, cookie encoding, the app tag required in request
 * URIs, and JSON answers whose errno is a number or a string. The hex and digest helpers compute
 * reference hashes with MessageDigest, so the expected values are derived rather than stored.
 */
package com.qihoo.yunpan.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.upload.FileBlockHasher;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkRequestRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Appends two lowercase hex digits per byte; for a byte argument, %x treats negative values as
     * unsigned, so -1 prints "ff".
     */
    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /**
     * Hashes the bytes from the inclusive start to the exclusive end.
     */
    private static String digest(String algorithm, byte[] data, int from, int to) throws Exception {
        return hex(MessageDigest.getInstance(algorithm).digest(Arrays.copyOfRange(data, from, to)));
    }

    @Test
    public void hashesHalfMegabyteBlocksAndTheFileFromTheBlockHashes() throws Exception {
        // With 524288-byte blocks, 1,200,000 bytes gives two full blocks and a last block of
        // 1200000 − 1048576 = 151424 bytes.
        byte[] content = new byte[1200000];
        new Random(3).nextBytes(content);
        File f = tmp.newFile("f.bin");
        Files.write(f.toPath(), content);

        RequestUploadInfo info = new FileBlockHasher().hashFile(f.getAbsolutePath());

        assertEquals(3, info.block_info.size());
        // The block starts, with the file length as the final end.
        int[] offsets = {0, 524288, 1048576, 1200000};
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Block indexes start at 1 and are held as strings.
            assertEquals(String.valueOf(i + 1), info.block_info.get(i).bidx);
            assertEquals(offsets[i], info.block_info.get(i).boffset);
            assertEquals(offsets[i + 1] - offsets[i], info.block_info.get(i).bsize);
            String bhash = digest("SHA-1", content, offsets[i], offsets[i + 1]);
            assertEquals(bhash, info.block_info.get(i).bhash);
            joined.append(bhash);
        }
        // The file hash is SHA-1 over the ASCII text of the block hashes joined in order, not over
        // the file bytes.
        byte[] ascii = joined.toString().getBytes("US-ASCII");
        assertEquals(digest("SHA-1", ascii, 0, ascii.length), info.fileHash);
    }

    @Test
    public void signsSortedPairsAndEncodesCookiesButTheSessionPair() throws Exception {
        // The pairs are passed with v first, so sign has to sort them itself.
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("v", "2"),
                new BasicNameValuePair("method", "File.move"));
        // Pairs sorted by name, each written as name=value with no separators, then the salt; the
        // signature must be the MD5 hex of these bytes.
        byte[] signed = "method=File.movev=2salt".getBytes("UTF-8");
        assertEquals(digest("MD5", signed, 0, signed.length), HttpHelper.sign(params, "salt"));

        // The insertion order, q and then src_name, is the order the pairs appear in the header.
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        cookies.put("q", "u=a b");
        cookies.put("src_name", "/我的 文件/");
        String header = HttpHelper.addCookie(new HashMap<String, String>(), cookies).get("Cookie");
        // The q value stays as it is, spaces included, while src_name is form-encoded: slashes as
        // %2F, spaces as +, and the CJK characters as UTF-8 percent bytes. Each pair ends with a
        // semicolon.
        assertEquals("q=u=a b;src_name=%2F%E6%88%91%E7%9A%84+%E6%96%87%E4%BB%B6%2F;", header);
    }

    @Test
    public void buildsNoRequestWithoutTheAppTag() {
        // extraTag is static and shared, so it is saved here and restored in finally.
        String tag = SdkConfig.extraTag;
        try {
            SdkConfig.extraTag = "";
            // With an empty tag no URI is built at all.
            assertNull(HttpHelper.buildUri("127.0.0.1:80", "File.move"));
            SdkConfig.extraTag = "filemanager";
            String query = HttpHelper.buildUri("127.0.0.1:80", "File.move").getRawQuery();
            // The query starts with method and then qid, and the tag goes in as auth_key.
            assertTrue(query, query.startsWith("method=File.move&qid="));
            assertTrue(query, query.contains("&auth_name=yunpan_sdk&auth_key=filemanager&ofmt=json"));
        } finally {
            SdkConfig.extraTag = tag;
        }
    }

    @Test
    public void parsesAnswersWithNumericOrStringErrnoAndANodeList() throws Exception {
        // A numeric errno is read as its decimal string.
        GeneralInfo info = BigFileHandler.parseGeneralInfo("{\"errno\":3005,\"errmsg\":\"exists\"}");
        assertEquals("3005", info.errno);
        FileNodeList list = BigFileHandler.parseFileNodeList("{\"errno\":\"0\",\"errmsg\":\"\",\"data\":{"
                + "\"update_key\":\"k1\",\"node_list\":[{\"nid\":5,\"name\":\"/a/b.txt\",\"type\":0,"
                + "\"count_size\":12,\"modify_time\":1700000000,\"file_hash\":\"h\"}]}}");
        assertEquals("0", list.errno);
        assertEquals("k1", list.data.update_key);
        assertEquals(1, list.data.node_list.size());
        assertEquals("/a/b.txt", list.data.node_list.get(0).name);
        // The node's name and size come from the first entry of node_list.
        assertEquals(12, list.data.node_list.get(0).count_size);
        // An unchanged folder answers its key alone: the list stays empty.
        FileNodeList unchanged = BigFileHandler.parseFileNodeList(
                "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"update_key\":\"k1\"}}");
        assertEquals(0, unchanged.data.node_list.size());
    }
}
