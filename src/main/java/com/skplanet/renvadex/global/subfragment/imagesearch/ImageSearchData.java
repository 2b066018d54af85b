package com.skplanet.renvadex.global.subfragment.imagesearch;

/**
 * Plain field holder with no checks or defaults, so unset fields stay null or zero.
 */
public class ImageSearchData {
    public String category;
    public float top;
    public float left;
    public float width;
    public float height;
    public String ratio0;
    public String ratio1;
    public String imgPath;
    public String appImgPath; // 폰의 이미지 경로
    public String appCropImgPath; // 폰의 크롭한 이미지의 임시 저장 경로
    public ImageSearchType type;
}
