/*
 * Holds the data describing a junction image: image id, base URL, bucket, client fields,
 * background and recommended ids, image type, pitch, scale, rotation, center point, entrance and
 * exit indexes, cross id, a node string, a vector image type and an eye parameter. There are no
 * setters, so every value is fixed by the 17-argument constructor. The no-argument form leaves
 * numbers at 0 and references null.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class CrossImageInfo {

    private String backgroundImageId;


    private NaviLatLng center;

    private long imageId;


    private String imageBaseUrl;


    private String imageBucket;


    private String imageClientId;


    private String imageClientSecret;


    private String recommendedId;


    private int crossImageType;


    private int pitchAngle;


    private float scale;


    private int rotationAngle;


    /**
     * Kept by reference. EntranceAndExitInfo treats -1 in either its entrance or its exit index as
     * empty.
     */
    private EntranceAndExitInfo entranceAndExitInfo;

    private long crossId;


    private int vectorImageType;


    private String eyeParam;


    private String inNodeOut;
    public CrossImageInfo(){

    }

    /**
     * Parameter order differs from field order: the image id comes first, and the center, entrance
     * and exit info, cross id, inNodeOut, vectorImageType and eyeParam come last, so positional
     * callers must follow this list.
     */
    public CrossImageInfo(long imageId, String imageBaseUrl, String imageBucket, String imageClientId,
                          String imageClientSecret, String backgroundImageId, String recommendedId,
                          int crossImageType, int pitchAngle, float scale, int rotationAngle,
                          NaviLatLng center, EntranceAndExitInfo entranceAndExitInfo, long crossId,
                          String inNodeOut, int vectorImageType, String eyeParam) {
        this.imageId = imageId;
        this.imageBaseUrl = imageBaseUrl;
        this.imageBucket = imageBucket;
        this.imageClientId = imageClientId;
        this.imageClientSecret = imageClientSecret;
        this.backgroundImageId = backgroundImageId;
        this.recommendedId = recommendedId;
        this.crossImageType = crossImageType;
        this.pitchAngle = pitchAngle;
        this.scale = scale;
        this.rotationAngle = rotationAngle;
        this.center = center;
        this.entranceAndExitInfo = entranceAndExitInfo;
        this.crossId = crossId;
        this.inNodeOut = inNodeOut;
        this.vectorImageType = vectorImageType;
        this.eyeParam = eyeParam;
    }


    public String getBackgroundImageId() {
        return backgroundImageId;
    }

    public NaviLatLng getCenter() {
        return center;
    }

    public long getCrossId() {
        return crossId;
    }

    public int getCrossImageType() {
        return crossImageType;
    }

    public EntranceAndExitInfo getEntranceAndExitInfo() {
        return entranceAndExitInfo;
    }

    /**
     * The only accessor for eyeParam.
     */
    public String getEyeParama() {
        return eyeParam;
    }

    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    public String getImageBucket() {
        return imageBucket;
    }

    public String getImageClientId() {
        return imageClientId;
    }

    public String getImageClientSecret() {
        return imageClientSecret;
    }

    /**
     * Marked deprecated but still returns the stored image id.
     */
    @Deprecated
    public long getImageId() {
        return imageId;
    }

    public String getInNodeOut() {
        return inNodeOut;
    }

    /**
     * Returns the same rotationAngle value as getRotationAngle.
     */
    public int geyRotationAngle() {
        return rotationAngle;
    }

    public int getPitchAngle() {
        return pitchAngle;
    }

    public String getRecommendedId() {
        return recommendedId;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public float getScale() {
        return scale;
    }

    public int getVectorImageType() {
        return vectorImageType;
    }
}
