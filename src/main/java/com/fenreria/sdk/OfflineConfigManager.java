/*
 * Keeps an in-memory map of OfflineConfig keyed by html url, kept in step with the files of a
 * ConfigFileStore. The constructor registers a file listener and then loads all stored configs on
 * the IO scheduler, delivering them on the main thread. File modifications reload one config in
 * the background and deletions drop its entry. These load, reload and delete paths notify the
 * single ConfigChangeListener, but saveConfig and removeConfig do not. getConfig reads from the
 * store, while getConfigs exposes the cached values.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineConfigManager {
	/**
	 * Filled by the main-thread callbacks below and by saveConfig and removeConfig on the caller's
	 * thread.
	 */
	private Map<String, OfflineConfig> configs = new HashMap<>();
	private ConfigFileStore configStore;
	private ConfigChangeListener listener;

	public OfflineConfigManager(Context context) {
		configStore = new ConfigFileStore(context);
		configStore.addListener(new ConfigFileStore.ConfigFileListener() {
			@Override
			public void onConfigFileCreate(String file) {
			}

			@Override
			public void onConfigFileModify(String file) {
				// File events carry only a file name, so each cached url is mapped back to its
				// file name to find the entry.
				String key = findKeyForFile(file);

				// An unknown file is read fresh. A known one is reloaded only if the file is
				// newer, e.g. a cached lastModified of 1000 against a file time of 2000 reloads.
				if (key == null) {
					loadConfigFromFile(file);
				} else {
					OfflineConfig config = configs.get(key);
					File configFile = configStore.getFile(file);

					if (config == null || configFile == null) {
						return;
					}

					if (config.getLastModified() < configFile.lastModified()) {
						loadConfigFromFile(file);
					}
				}
			}

			@Override
			public void onConfigFileDelete(String file) {
				String key = findKeyForFile(file);
				// Only a file matching a cached entry removes it and notifies the listener.
				if (key != null) {
					configs.remove(key);

					if (listener != null) {
						listener.onConfigsChanged();
					}
				}
			}
		});

		Observable.create(new ObservableOnSubscribe<List<OfflineConfig>>() {
			@Override
			public void subscribe(ObservableEmitter<List<OfflineConfig>> emitter) {
				List<OfflineConfig> loaded = configStore.loadAll();
				// A null result emits nothing, so the consumer below runs only with a real list.
				if (loaded != null) {
					emitter.onNext(loaded);
				}
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<OfflineConfig>>() {
			@Override
			public void accept(List<OfflineConfig> configList) {
				for (OfflineConfig config : configList) {
					configs.put(config.getHtmlUrl(), config);
				}
				// Configs go in under their html url, and the listener hears of it only when at
				// least one config was loaded.
				if (listener != null && configList.size() > 0) {
					listener.onConfigsChanged();
				}
			}
		});
	}

	/**
	 * Scans a copy of the keys and returns the first url whose derived file name matches, or null.
	 */
	private String findKeyForFile(String fileName) {
		Set<String> keys = configs.keySet();
		String[] keyArray = keys.toArray(new String[0]);
		for (String key : keyArray) {
			if (TextUtils.equals(ConfigFileStore.toFileName(key), fileName)) {
				return key;
			}
		}
		return null;
	}

	private void loadConfigFromFile(final String fileName) {
		Observable.create(new ObservableOnSubscribe<OfflineConfig>() {
			@Override
			public void subscribe(ObservableEmitter<OfflineConfig> emitter) {
				OfflineConfig config = configStore.readConfig(fileName);
				// A null read completes without emitting, so nothing is cached or logged for it.
				if (config != null) {
					emitter.onNext(config);
				}

				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OfflineConfig>() {
			@Override
			public void accept(OfflineConfig config) {
				// A config without an html url has no key, so it is logged and not cached.
				if (!TextUtils.isEmpty(config.getHtmlUrl())) {
					configs.put(config.getHtmlUrl(), config);

					if (listener != null) {
						listener.onConfigsChanged();
					}
				} else {
					Log.e("OfflineConfigManager", "asyncUpdateConfig fail: " + fileName);
				}
			}
		});
	}

	/**
	 * Bypasses the in-memory map and asks the store by UrlKeys.toKey of the url; a null or empty
	 * url gives null.
	 */
	public OfflineConfig getConfig(String htmlUrl) {
		if (htmlUrl == null || htmlUrl.length() == 0) {
			return null;
		}
		return configStore.getConfig(UrlKeys.toKey(htmlUrl));
	}

	public Collection<OfflineConfig> getConfigs() {
		// This is a live view of the HashMap, so later loads and removals show through it.
		return configs.values();
	}

	public void setListener(ConfigChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Saves the config through the file store and caches it under its html url.
	 *
	 * @param config the config to save
	 * @return true if saved successfully
	 */
	public boolean saveConfig(OfflineConfig config) {
		OfflineConfig saved = configStore.save(config);

		if (saved != null) {
			OfflineConfig.AssetConfig html = saved.getHtml();
			if (html != null) {
				// The entry is keyed by the saved html asset's url, not by the htmlUrl field, and
				// a config without an html asset is saved but not cached.
				configs.put(html.getUrl(), saved);
			}
		}

		return saved != null;
	}

	/**
	 * Removes the config file of the given htmlUrl.
	 *
	 * @param htmlUrl the html url of the config
	 * @return true, if removed successfully
	 */
	public boolean removeConfig(String htmlUrl) {
		if (htmlUrl == null || htmlUrl.length() == 0) {
			return false;
		}

		// The store receives the raw url, but the map entry is removed by UrlKeys.toKey of it, and
		// only when the store reports success.
		boolean success = configStore.remove(htmlUrl);

		if (success) {
			configs.remove(UrlKeys.toKey(htmlUrl));
		}

		return success;
	}

	public interface ConfigChangeListener {
		/**
		 * Called when the cached configs change.
		 */
		void onConfigsChanged();
	}
}
