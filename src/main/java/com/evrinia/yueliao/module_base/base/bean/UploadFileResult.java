/*
 * Upload response on top of the shared Result: counts in total and success, and the uploaded files
 * grouped into four Sources lists under data. The two static fastjson filters keep a property only
 * when apply returns true, so serialising a Sources with sImagesFilter writes just originalUrl and
 * thumbnailUrl, and with sAudioVideosFilter just originalUrl, size and length.
 */
package com.evrinia.yueliao.module_base.base.bean;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.evrinia.yueliao.module_base.base.volley.Result;

import java.util.List;

/**
 * 文件上传的结果：total 个文件中成功 success 个，data 按图片、语音、视频、其它分组列出上传后的地址
 */
public class UploadFileResult extends Result {

    /**
     * 序列化图片列表时只保留地址（原图、缩略图），去掉未填写的大小与时长
     */
    public static final PropertyFilter sImagesFilter = (object, name, value) ->
            "originalUrl".equals(name) || "thumbnailUrl".equals(name);

    /**
     * 序列化语音、视频列表时保留原地址、大小与时长，去掉缩略图
     */
    public static final PropertyFilter sAudioVideosFilter = (object, name, value) ->
            "originalUrl".equals(name) || "size".equals(name) || "length".equals(name);

    /**
     * total minus success is the number that failed: total 3 with success 2 means one file did not
     * upload.
     */
    private int total;
    private int success;
    /**
     * Null until set; callers reach each file list through it.
     */
    private Data data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Any group the response does not fill stays null, so callers check a list before iterating
     * it.
     */
    public static class Data {
        private List<Sources> images;
        private List<Sources> audios;
        private List<Sources> videos;
        private List<Sources> others;

        public List<Sources> getImages() {
            return images;
        }

        public void setImages(List<Sources> images) {
            this.images = images;
        }

        public List<Sources> getAudios() {
            return audios;
        }

        public void setAudios(List<Sources> audios) {
            this.audios = audios;
        }

        public List<Sources> getVideos() {
            return videos;
        }

        public void setVideos(List<Sources> videos) {
            this.videos = videos;
        }

        public List<Sources> getOthers() {
            return others;
        }

        public void setOthers(List<Sources> others) {
            this.others = others;
        }
    }

    /**
     * 一个上传后的文件：原地址、缩略图地址，以及客户端补上的大小与时长
     */
    public static class Sources {
        private String originalUrl;
        private String thumbnailUrl;
        /**
         * size and length start at 0 and hold only what the client sets before serialising; with
         * sImagesFilter neither is written.
         */
        private long size;
        private long length;

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }
    }
}
