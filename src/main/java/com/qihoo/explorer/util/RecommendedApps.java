package com.qihoo.explorer.util;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Apps recommended for opening a file type, read once per process from the asset
 * recommend_apps.json: an array of {"ext": "epub|umd", "title", "url", "description", "extra",
 * "tag", "author" (the package)}. Until it is read, or without the asset, no type has any.
 */
public final class RecommendedApps {
	static final String ASSET_NAME = "recommend_apps.json";

	private static final HashMap<String, List<ItemInfo>> appsByExt = new HashMap<String, List<ItemInfo>>();
	private static boolean loaded = false;

	public final void load() {
		synchronized (appsByExt) {
			if (loaded) {
				return;
			}
			loaded = true;
			InputStream in = null;
			try {
				in = QihooApplication.getAppContext().getAssets().open(ASSET_NAME);
				byte[] data = new byte[in.available()];
				int read = 0;
				while (read < data.length) {
					int count = in.read(data, read, data.length - read);
					if (count < 0) {
						break;
					}
					read += count;
				}
				JSONArray array = new JSONArray(new String(data, 0, read, "UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					ItemInfo info = new ItemInfo();
					info.title = object.optString("title");
					info.url = object.optString("url");
					info.description = object.optString("description");
					info.extra = object.optString("extra");
					info.tag = object.optString("tag");
					info.author = object.optString("author");
					for (String ext : object.optString("ext").split("\\|")) {
						if (TextUtils.isEmpty(ext)) {
							continue;
						}
						ext = ext.toLowerCase(Locale.US);
						if (!appsByExt.containsKey(ext)) {
							appsByExt.put(ext, new ArrayList<ItemInfo>());
						}
						appsByExt.get(ext).add(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(in);
			}
		}
	}

	/**
	 * Takes an extension or a file path (its extension is used), in any case; null when no app
	 * is recommended for it.
	 */
	public static List<ItemInfo> getAppsByExt(String extOrPath) {
		if (TextUtils.isEmpty(extOrPath)) {
			return null;
		}
		String ext = extOrPath.indexOf('.') >= 0 || extOrPath.indexOf('/') >= 0 ? FileUtils.extractExtension(extOrPath) : extOrPath;
		if (ext == null) {
			return null;
		}
		synchronized (appsByExt) {
			return appsByExt.get(ext.toLowerCase(Locale.US));
		}
	}
}
