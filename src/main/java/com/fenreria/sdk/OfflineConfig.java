/*
 * Gson-mapped description of an offline page: its html url, the html asset and a list of resource
 * assets, each with a url, a local path and two times. Lombok @Data supplies the accessors.
 * mergeWith builds a new config from this one and a base config asset by asset, putAsset and
 * upsertAssetFile update or append assets matched by url, and isComplete checks that assets have
 * paths.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class OfflineConfig {
	@Data
	public static class AssetConfig {
		@SerializedName("url")
		private String url;
		@SerializedName("path")
		private String path;
		@SerializedName("response_time")
		private long responseTime;
		@SerializedName("update_time")
		private long updateTime;

		/**
		 * Url and path come from this asset. Response time takes the base's when it is positive,
		 * else this one's (base 100, this 200 gives 100). Update time takes this one's when it is
		 * positive, else the base's, and stays 0 when there is no base.
		 */
		public AssetConfig mergeWith(AssetConfig baseConfig) {
			AssetConfig merged = new AssetConfig();
			merged.setUrl(url);
			merged.setPath(path);
			merged.setResponseTime(baseConfig != null && baseConfig.getResponseTime() > 0 ?
					  baseConfig.getResponseTime() : responseTime);
			if (updateTime > 0) {
				merged.setUpdateTime(updateTime);
			} else if (baseConfig != null) {
				merged.setUpdateTime(baseConfig.getUpdateTime());
			}
			return merged;
		}
	}

	@SerializedName("html_url")
	private String htmlUrl;
	@SerializedName("html")
	private AssetConfig html;
	@SerializedName("resources")
	private List<AssetConfig> resources;

	/**
	 * Transient, so Gson leaves it out of the stored JSON; the manager compares it with the file's
	 * modification time.
	 */
	private transient long lastModified;

	/**
	 * Linear scan returning the first asset whose url matches, or null when there is no list or no
	 * match; TextUtils.equals also matches two null urls.
	 */
	public AssetConfig findAsset(String url) {
		if (resources == null) {
			return null;
		}

		for (AssetConfig asset : resources) {
			if (TextUtils.equals(asset.getUrl(), url)) {
				return asset;
			}
		}
		return null;
	}

	/**
	 * Both html and baseConfig must be non-null, since both are dereferenced. Base assets are
	 * matched by url, base assets with no counterpart here are dropped, and lastModified is not
	 * carried over.
	 */
	public OfflineConfig mergeWith(OfflineConfig baseConfig) {
		OfflineConfig mergedConfig = new OfflineConfig();
		mergedConfig.setHtmlUrl(htmlUrl);
		mergedConfig.setHtml(html.mergeWith(baseConfig.getHtml()));
		if (resources != null) {
			List<AssetConfig> assets = new ArrayList<>();

			for (AssetConfig res : resources) {
				assets.add(res.mergeWith(baseConfig.findAsset(res.getUrl())));
			}

			mergedConfig.setResources(assets);
		}
		return mergedConfig;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void addResource(AssetConfig resource) {
		if (resources == null) {
			resources = new ArrayList<>();
		}
		resources.add(resource);
	}
    
    /**
     * Copies path and both times into the first asset with this url, or appends a new asset; the
     * passed config object itself is never stored.
     */
    public void putAsset(String url, AssetConfig config) {
    	if (resources != null) {
			for (AssetConfig res : resources) {
				if (TextUtils.equals(res.getUrl(), url)) {
					res.setPath(config.getPath());
					res.setResponseTime(config.getResponseTime());
					res.setUpdateTime(config.getUpdateTime());
					return;
				}
			}
		} else {
			resources = new ArrayList<>();
		}

		AssetConfig res = new AssetConfig();
		res.setUrl(url);
		res.setPath(config.getPath());
		res.setResponseTime(config.getResponseTime());
		res.setUpdateTime(config.getUpdateTime());
		resources.add(res);
	}

	/**
	 * For an existing asset, path and update time take the new values, but response time changes
	 * only while it is 0. For example, response 50 with time 90 gives response 50 and update 90. A
	 * new asset gets the time for both.
	 */
	public void upsertAssetFile(String url, String filePath, long time) {
		if (resources != null) {
			for (AssetConfig res : resources) {
				if (TextUtils.equals(res.getUrl(), url)) {
					res.setPath(filePath);
					if (res.getResponseTime() == 0) {
						res.setResponseTime(time);
					}
					res.setUpdateTime(time);
					return;
				}
			}
		} else {
			resources = new ArrayList<>();
		}

		AssetConfig res = new AssetConfig();
		res.setUrl(url);
		res.setPath(filePath);
		res.setResponseTime(time);
		res.setUpdateTime(time);
		resources.add(res);
	}

	public void setResources(List<AssetConfig> assets) {
		resources = assets;
	}

	public boolean isComplete() {
		// Fails if an html asset exists with an empty path or any non-null resource has one; a
		// null html or a null list counts as complete.
		if (html != null && TextUtils.isEmpty(html.getPath())) {
			return false;
		}

		if (resources != null) {
			for (AssetConfig config : resources) {
				if (config != null && TextUtils.isEmpty(config.getPath())) {
					return false;
				}
			}
		}
		return true;
	}

    /**
     * Used by Lombok's generated equals to check that the other object can compare as an
     * OfflineConfig.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OfflineConfig;
    }

}
