/*
 * Holds the app configuration parsed from the configuration.json asset. load reads the asset line
 * by line, joins the lines without newlines and parses the text with JsonUtil into a new
 * ConfigurationModel. That object replaces the static instance that getConfig returns. Until load
 * succeeds, getConfig returns an empty instance whose two nested models are null. The nested
 * ProjectModel and MaxConfigModel are plain holders with getters and setters.
 */
package com.miremex.pro.model;

import app.util.JsonUtil;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigurationModel {
    /**
     * Shared instance, which starts out empty. A call to load replaces it rather than changing it
     * in place.
     */
    private static ConfigurationModel config = new ConfigurationModel();
    public static ConfigurationModel getConfig() {
        return config;
    }

    public static ConfigurationModel load(Context ctx) throws IOException {

        AssetManager am = ctx.getResources().getAssets();
        // The asset must exist in the APK. Failures to open or read it are thrown to the caller as
        // IOException.
        BufferedReader br = new BufferedReader(new InputStreamReader(am.open("configuration.json")));

        StringBuilder sb = new StringBuilder();
        String str;
        while((str = br.readLine()) != null){
            // Dropping the line breaks leaves the JSON meaning unchanged, because newlines can
            // only appear as whitespace between tokens.
            sb.append(str);
        }
        br.close();
        // The static instance is replaced only after the text has been parsed, so a read failure
        // above leaves the previous configuration in place.
        config = JsonUtil.fromJson(sb.toString(), ConfigurationModel.class);
        return config;

    }
    /**
     * Reached through getMaxModel and setMaxModel, even though the field itself is named applovin.
     */
    private MaxConfigModel applovin;
    private ProjectModel project;

    public MaxConfigModel getMaxModel() {
        return applovin;
    }

    public void setMaxModel(MaxConfigModel maxModel) {
        this.applovin = maxModel;
    }

    public ProjectModel getProject() {
        return project;
    }

    public void setProject(ProjectModel project) {
        this.project = project;
    }

    /**
     * Project-level settings: the gaKey and gaSecret strings, base and data URLs, flush batch size
     * and interval, a gzip flag and adjustToken. Fields that are never set default to null, 0 and
     * false.
     */
    public static class ProjectModel {
        private String gaKey;
        private  String gaSecret;
        private String baseUrl;
        private  String dataUrl;
        private int flushBulkSize;
        private int flushInterval;
        private boolean gzipData;
        //adjust
        private String adjustToken;

        public String getAdjustToken() {
            return adjustToken;
        }

        public void setAdjustToken(String adjustToken) {
            this.adjustToken = adjustToken;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getDataUrl() {
            return dataUrl;
        }

        public void setDataUrl(String dataUrl) {
            this.dataUrl = dataUrl;
        }

        public int getFlushBulkSize() {
            return flushBulkSize;
        }

        public void setFlushBulkSize(int flushBulkSize) {
            this.flushBulkSize = flushBulkSize;
        }

        public int getFlushInterval() {
            return flushInterval;
        }

        public void setFlushInterval(int flushInterval) {
            this.flushInterval = flushInterval;
        }

        public boolean isGzipData() {
            return gzipData;
        }

        public void setGzipData(boolean gzipData) {
            this.gzipData = gzipData;
        }

        public String getGaKey() {
            return gaKey;
        }

        public void setGaKey(String gaKey) {
            this.gaKey = gaKey;
        }

        public String getGaSecret() {
            return gaSecret;
        }

        public void setGaSecret(String gaSecret) {
            this.gaSecret = gaSecret;
        }
    }

    /**
     * Three strings, banner, inter and video, plus a debug flag. They default to null and false
     * until set.
     */
    public static class MaxConfigModel{
        private String banner;
        private String inter;
        private String video;
        private boolean debug;

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getInter() {
            return inter;
        }

        public void setInter(String inter) {
            this.inter = inter;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }
    }
}
