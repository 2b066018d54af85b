package com.skplanet.ec2sdk.data;

/**
 * An image of a chat message: where it is kept on the device, its server url and its size.
 */
public class ImgInfo {
    private String localPath;
    private String url;
    private int width;
    private int height;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
