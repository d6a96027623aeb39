package com.evrinia.yueliao.module_dynamic.bean;

/**
 * One uploaded picture of a post being published: the addresses the upload returned, plus the
 * width and height that PublishActivity measures from the local file before sending.
 */
public class ImageBean {
    private String originalUrl;
    private String thumbnailUrl;
    private String width;
    private String height;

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

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
