/*
 * Holds the cleanup configuration as a lazily created singleton. init decrypts the custom-config
 * file "o_c_cus.dat" line by line and sorts each entry into plain entries, zero entries, ignored
 * entries or a size map. It then fills a default size map from the built-in path/limit table. The
 * getters return the live lists and maps, so callers share them with this object. init must run
 * first, because every collection stays null until then.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 清理配置
 */
public class ClearConfig 
{
	private static final String TAG = ClearConfig.class.getSimpleName();

    /**
     * Set only by the first init call; loadCustomConfig opens the file and fetches the decryption
     * key through it.
     */
    protected Context context; 
	/**
	 * 单例对象
	 */
	private static ClearConfig instance = null;

	/**
	 * 微信内置
	 */
	public static final String[][] defaultPathLimits = 
	{
		{"Tencent/MicroMsg/*/attachment",		"67584"},	// 微信临时文件
		{"Tencent/MicroMsg/*/emoji",			"22240"},	// 微信表情下载
		{"Tencent/MicroMsg/*/brandicon",		"15485"},	// 微信公众帐号配图
		{"Tencent/MicroMsg/*/sns",				"66007"},	// 微信朋友圈缓存
		{"Tencent/MicroMsg/*/package",			"32768"},	// 微信补丁文件，消息中转接收站
		{"Tencent/MicroMsg/*/image2",			"19484"},	// 微信图片文件夹
		{"Tencent/MicroMsg/*/favorite",			"27853"},	// 微信收藏文件夹
		{"Tencent/MicroMsg/*/voice2",			"7259"}, 	// 微信语音
		{"Tencent/MicroMsg/*/avatar",			"33911"}, 	// 微信头像
		{"Tencent/MicroMsg/*/openapi",			"17687"}	// 微信第三方应用相关
	};
	
	
	/**
	 * 明文词条
	 */
	private List<String> plainEntries = null;
	
	/**
	 * 大小非负的词条
	 */
	private List<String> zeroEntries = null;
	
	/**
	 * 忽略词条
	 */
	private List<String> ignoredEntries = null;
	
	/**
	 * 大小映射
	 */
	private Map<String, Long> sizeMap = null;
	
	/**
	 * 默认大小映射
	 */
	private Map<String, Long> defaultSizeMap = null;
	
	/**
	 * 云查询缓存文件 (外部/内部). No file of the checkout names them and nothing sets them, so
	 * CloudQuery takes its own "no cache files" branch.
	 */
	private String externalPath = null;
	
	private String internalPath = null;
	
	public String getExternalPath()
	{
		return externalPath;
	}
	
	public String getInternalPath()
	{
		return internalPath;
	}
	
	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public static ClearConfig getInstance()
	{
		// The instance is created on first use, but its collections stay null until init is called
		// on it.
		if (instance == null)
		{
			instance = new ClearConfig();
		}
		
		return instance;
	}
	
	/**
	 * 获取明文词条
	 * 
	 * @return 明文词条
	 */
	public List<String> getPlainEntries()
	{
		return plainEntries;
	}
	
	/**
	 * 获取大小非负的词条
	 * 
	 * @return 大小非负的词条
	 */
	public List<String> getZeroEntries()
	{
		return zeroEntries;
	}
	
	/**
	 * 获取忽略词条
	 * 
	 * @return 忽略词条
	 */
	public List<String> getIgnoredEntries()
	{
		return ignoredEntries;
	}
	
	/**
	 * 获取文件大小
	 * 
	 * @param key
	 *            键
	 */
	public Long getSize(String key)
	{
		// Throws NullPointerException before init, since sizeMap is created there; returns null
		// for a key with no positive size entry.
		return sizeMap.get(key);
	}
	
	/**
	 * 获取默认文件大小
	 * 
	 * @param key
	 *            键
	 * @return 文件大小
	 */
	public Long getDefaultSize(String key)
	{
		// Keys are the pattern strings of defaultPathLimits, e.g. the first row's path maps to
		// 67584; null before init would throw here.
		return defaultSizeMap.get(key);
	}
	
	/**
	 * 加载自定义配置
	 */
	private void loadCustomConfig()
	{
        // A null stream leaves all four collections empty, but the default map is still filled by
        // init afterwards.
        InputStream is = FileUtils.openStream(context, "o_c_cus.dat");

		if (is == null) 
	  {
			return;
		}

        InputStreamReader isreader = new InputStreamReader(is);
        BufferedReader reader = null;

        try
        {
        	// 快速读取文件
            reader = new BufferedReader(isreader, 1024);
            String line = null, key = null, entry = null;

            // The key is fetched once and reused for every line of the file.
            key = CryptoIo.getKey(context);

            // 遍历每一行
            while (!TextUtils.isEmpty(line = reader.readLine())) 
            {
                // Reading stops at the first empty line or at end of stream, so entries after a
                // blank line are never loaded.
                entry = CryptoUtils.desDecrypt(line, key);

                // lastIndexOf lets the config text itself contain '=': "a=b=100" gives config
                // "a=b" and size 100. A line with no '=' is kept whole as a plain entry.
                int i = entry.lastIndexOf("=");
                if (i == -1) {
                    plainEntries.add(entry);
                    continue;
                }

                String config = entry.substring(0, i);
                // A non-numeric size throws; the outer catch then ends loading, and entries
                // already added stay in place.
                long size = Long.parseLong(entry.substring(i + 1));

          // 0 goes to zeroEntries and -1 to ignoredEntries. A positive size goes into sizeMap and
          // also into zeroEntries. Any other negative value is dropped.
          if (size == 0) 
		  {
                    zeroEntries.add(config);
                } else if (size == -1) {
                    ignoredEntries.add(config);
                } else if (size > 0) {
                    sizeMap.put(config, size);

                    zeroEntries.add(config);
                }
            }
        } 
      catch (Exception e) { } 
      finally 
      {
            try 
            {
                // Closing the BufferedReader also closes the wrapped reader and stream.
                reader.close();
            } 
          catch (Exception re) 
          {
            }
        }

    }
	
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context)
	{
		// plainEntries doubles as the initialized flag, so repeat calls do nothing and keep the
		// first context.
		if (plainEntries == null)
		{
			this.context = context;
			
			plainEntries = new ArrayList<String>();
			zeroEntries = new ArrayList<String>();
			sizeMap = new HashMap<String, Long>();
			ignoredEntries = new ArrayList<String>();
			
			System.currentTimeMillis();
			// Must follow the list creation above, because loadCustomConfig adds into those lists.
			loadCustomConfig();
			
			// 默认大小映射
			defaultSizeMap = new HashMap<String, Long>();
			
			// Each row is a path pattern followed by a decimal limit; a non-numeric limit would
			// throw NumberFormatException out of init.
			for (String[] strs : defaultPathLimits)
			{
				String key = strs[0];
				Long value = Long.parseLong(strs[1]);
				defaultSizeMap.put(key, value);
			}
		}
	}
}
