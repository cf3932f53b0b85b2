package com.fenreria.sdk;

import android.content.Context;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one JSON file per OfflineConfig in a folder of the app's files dir, and tells its
 * listeners when a file there is created, changed or deleted, by this store or anyone else.
 */
public class ConfigFileStore {
	private static final String TAG = "ConfigFileStore";
	private static final String DIR_NAME = "offline_configs";

	private final Gson gson = new Gson();
	private final File dir;
	/**
	 * Copy-on-write, because FileObserver calls onEvent on its own thread while listeners may
	 * still be added from another.
	 */
	private final List<ConfigFileListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Held in a field: an observer that is garbage collected stops watching.
	 */
	private final FileObserver observer;

	public ConfigFileStore(Context context) {
		dir = new File(context.getFilesDir(), DIR_NAME);
		dir.mkdirs();
		// MOVED_TO and MOVED_FROM catch files renamed into or out of the folder, as a replace by
		// another writer would be.
		observer = new FileObserver(dir, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.MOVED_TO
				  | FileObserver.DELETE | FileObserver.MOVED_FROM) {
			@Override
			public void onEvent(int event, String path) {
				// The path can be null for events on the watched folder itself, such as its own
				// move.
				if (path == null) {
					return;
				}
				for (ConfigFileListener listener : listeners) {
					// Masking with ALL_EVENTS drops extra flag bits the kernel may set, so each
					// event still matches its case. Events outside these cases are ignored.
					switch (event & FileObserver.ALL_EVENTS) {
						case FileObserver.CREATE:
							listener.onConfigFileCreate(path);
							break;
						case FileObserver.MODIFY:
						case FileObserver.MOVED_TO:
							listener.onConfigFileModify(path);
							break;
						case FileObserver.DELETE:
						case FileObserver.MOVED_FROM:
							listener.onConfigFileDelete(path);
							break;
					}
				}
			}
		};
		observer.startWatching();
	}

	/**
	 * A name safe on any file system for a config key: the hex MD5 of the key.
	 */
	public static String toFileName(String key) {
		try {
			// A null key also lands in the catch below, through key.getBytes. Any key gives 16
			// bytes, so the name is 32 hex chars plus .json, 37 in all.
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x pads each byte to two digits, and a negative byte prints as its unsigned
				// value, e.g. -1 as ff.
				sb.append(String.format("%02x", b));
			}
			return sb.append(".json").toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void addListener(ConfigFileListener listener) {
		listeners.add(listener);
	}

	public OfflineConfig getConfig(String key) {
		return readConfig(toFileName(key));
	}

	/**
	 * Returns null when the file is missing or is not a config.
	 */
	public OfflineConfig readConfig(String fileName) {
		File file = new File(dir, fileName);
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			OfflineConfig config = gson.fromJson(reader, OfflineConfig.class);
			// Gson gives null for an empty file, which is returned as is.
			if (config != null) {
				// The time comes from the file, not the JSON, so it also reflects writes by
				// others.
				config.setLastModified(file.lastModified());
			}
			return config;
		} catch (Exception e) {
			Log.w(TAG, "readConfig fail: " + fileName, e);
			return null;
		}
	}

	public List<OfflineConfig> loadAll() {
		List<OfflineConfig> configs = new ArrayList<>();
		// listFiles gives null if the folder is missing or unreadable, and then the list is empty.
		// Unparseable files are skipped.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				OfflineConfig config = readConfig(file.getName());
				if (config != null) {
					configs.add(config);
				}
			}
		}
		return configs;
	}

	/**
	 * Null when no such file exists.
	 */
	public File getFile(String fileName) {
		File file = new File(dir, fileName);
		return file.exists() ? file : null;
	}

	/**
	 * Writes the config, merged with the stored one of the same page when there is one.
	 *
	 * @return the config as saved, or null on failure
	 */
	public OfflineConfig save(OfflineConfig config) {
		if (config == null || TextUtils.isEmpty(config.getHtmlUrl())) {
			return null;
		}
		String fileName = toFileName(UrlKeys.toKey(config.getHtmlUrl()));
		File file = new File(dir, fileName);
		// Must be read before the stream below opens, because FileOutputStream truncates the file.
		OfflineConfig stored = file.exists() ? readConfig(fileName) : null;
		// Merges only when the new config has an html asset. A config without one replaces the
		// stored file whole.
		OfflineConfig v = stored != null && config.getHtml() != null ? config.mergeWith(stored) : config;
		// This write also fires this store's own observer, so its listeners hear of their own
		// saves.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			gson.toJson(v, writer);
		} catch (Exception e) {
			Log.w(TAG, "save fail: " + fileName, e);
			return null;
		}
		// Taken after the writer closes, so the time is that of the finished write.
		v.setLastModified(file.lastModified());
		return v;
	}

	public boolean remove(String htmlUrl) {
		// Uses the same key rule as save, so a url with any #fragment reaches the one file.
		// Returns false when there was none.
		return new File(dir, toFileName(UrlKeys.toKey(htmlUrl))).delete();
	}

	public interface ConfigFileListener {
		void onConfigFileCreate(String file);

		void onConfigFileModify(String file);

		void onConfigFileDelete(String file);
	}
}
