/*
 * Composites a dynamic video animation over a background frame in a single GL pass. The vertex
 * shader passes positions through unchanged. The fragment shader may rotate and fit-width-scale
 * the coordinate, then reads colour and mask from the two halves of the animation texture.
 * Settings are held in fields written by the setters. onInit looks up their uniform locations and
 * onPreDraw pushes the values to the program. onDraw skips the frame until a video texture id is
 * set, then hands that id to setTextureUnits before the base draw.
 */
package com.dianping.video.template.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class DynamicTemplateFilter extends BaseTemplateFilter {

    /**
     * Log tag for the missing-texture error in onDraw.
     */
    private static final String W = "DynamicTemplateFilter";

    /**
     * Vertex shader: copies the position unchanged and forwards the texture coordinate to the
     * fragment stage.
     */
    private static final String X = "attribute vec4 position;\n" +
            "attribute vec2 texCoord;\n" +
            "\n" +
            "varying vec2 texCoordVarying;\n" +
            "\n" +
            "void main() {\n" +
            "  gl_Position = position;\n" +
            "  texCoordVarying = texCoord;\n" +
            "}";

    /**
     * Fragment shader. The animation texture is split side by side, one half colour and the other
     * a mask, and isAlphaLeft chooses which half is which. Output is background * (1 - mask) +
     * colour, so a white mask replaces the background and a black mask keeps it with the colour
     * added. Coordinates outside the open unit square after rotation or scaling read black for
     * both colour and mask, which leaves the background unchanged there.
     */
    private static final String Y = "precision highp float;\n" +
            "varying highp vec2 texCoordVarying;\n" +
            "uniform sampler2D inputImageTexture;\n" +// 视频背景
            "uniform sampler2D inputImageTexture1;\n" + // 视频动态动画
            "uniform int isAlphaLeft;\n" + // alpha方向
            "uniform int isRightDirection;\n" + // 视频方向
            "uniform vec2 texSize;\n" +
            "uniform vec2 fboSize;\n" +
            "uniform int scaleType;\n" +
            "uniform int direction;\n" +
            "uniform int aspectType;\n" +

            "\n" +
            "const vec4 black = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "const vec2 boundMin = vec2(0.0, 0.0);\n" +
            "const vec2 boundMax = vec2(1.0, 1.0);\n" +
            "const float PI = 3.1415926;\n" +
            "\n" +
            "const int scaleFitWidth = 7;\n" +//ScaleType
            "const int squareAspect = 1;\n" +
            "bool inBounds(vec2 p) {\n" +
            "    return all(lessThan(boundMin, p)) && all(lessThan(p, boundMax));\n" +
            "}\n" +
            "\n" +
            "vec2 fitWidthTexCoord(){\n" +
            "    float height = texSize.y * (fboSize.x / texSize.x);\n" +
            "    float scale = fboSize.y / height;\n" +
            "    float yoffset = (scale - 1.) / 2.;\n" +
            "    return texCoordVarying * vec2(1., scale) - vec2(0., yoffset);\n" +
            "}\n" +
            "\n" +
            "vec2 fixedFitWidthTexCoord(vec2 texCoordEffect){\n" +
            "       float height = texSize.y * (fboSize.x / texSize.x);\n" +
            "       float scale = fboSize.y / height;\n" +
            "       float yoffset = (scale - 1.) / 2.;\n" +
            "       return texCoordEffect * vec2(1., scale) - vec2(0., yoffset);\n" +
            "    }\n" +
            "\n" +
            "void main(){\n" +
            "    vec2 texCoordEffect = texCoordVarying;\n" +
            "\n" +
            "    float scale = 1.;\n" +
            "    if (direction == 90 || direction == 270) {\n" +
            "       scale = fboSize.y/fboSize.x;\n" +
            "    }\n" +
            "    if (aspectType == squareAspect) {\n" +
            "       scale = 1.;\n" +
            "    }\n" +
            "\n" +
            "    if (direction > 0) {\n" +
            "       vec2 center = vec2(0.5);\n" +
            "       vec2 fbov = (texCoordVarying - center) * fboSize;\n" +
            "       float hypot = sqrt(fbov.x * fbov.x + fbov.y * fbov.y);\n" +
            "       float baseAngle = atan(fbov.y, fbov.x);\n" +
            "       float angle = float(direction) * PI / 180.0;\n" +
            "       vec2 rot = vec2(hypot * cos(baseAngle + angle), hypot * sin(baseAngle + angle));\n" +
            "       texCoordEffect = rot/vec2(scale, scale)/fboSize + center;\n" +
            "    }\n" +
            "\n" +
            "   if (scaleType == scaleFitWidth) {\n" +
            "       texCoordEffect = fixedFitWidthTexCoord(texCoordEffect);\n" +
            "    }\n" +
            "\n" +
            "    vec4 inputColor = black;\n" +
            "    vec4 maskColor = black;\n" +
            "    if (inBounds(texCoordEffect)) {\n" +
            "        vec2 inputuv  = vec2(0.5 * texCoordEffect.x, texCoordEffect.y);\n" +
            "        vec2 maskuv = vec2(0.5 + 0.5 * texCoordEffect.x, texCoordEffect.y);\n" +
            "        if(isAlphaLeft == 1){\n" +
            "           inputuv = vec2(0.5 + 0.5 * texCoordEffect.x, texCoordEffect.y);\n" +
            "           maskuv = vec2(0.5 * texCoordEffect.x, texCoordEffect.y);\n" +
            "        }\n" +
            "        inputColor = texture2D(inputImageTexture1, inputuv);\n" +
            "        maskColor = texture2D(inputImageTexture1, maskuv);\n" +
            "    }\n" +
            "\n" +
            "    vec2 texCoord = texCoordVarying;\n" +
            "    if(isRightDirection == 0){\n" +
            "         texCoord = vec2(texCoordVarying.x, 1.0 - texCoordVarying.y);\n" +
            "    }\n" +
            "\n" +
            "    vec4 bgcolor = texture2D(inputImageTexture, texCoord);\n" +
            "    gl_FragColor = vec4(bgcolor.rgb * (vec3(1.0) - maskColor.rgb) + inputColor.rgb, 1.0);\n" +
            "}";

    /**
     * -1 means unset; while it stays -1, onDraw logs an error and draws nothing.
     */
    private int videoTextureId = -1;    // 插入的动态视频纹理

    /**
     * Sent as isAlphaLeft. When true, the shader reads colour at 0.5 + 0.5x (right half) and the
     * mask at 0.5x (left half); when false the halves are swapped.
     */
    private boolean alphaLeft; // alpha通道在左侧

    private int isAlphaLeftLocation;

    /**
     * Sent as isRightDirection. When false, the background is read at 1 - y, flipping it
     * vertically.
     */
    private boolean rightDirection; // 视频方向是否正向

    private int isRightDirectionLocation;

    /**
     * Animation size, used only by fit-width scaling; null until setTexSize is called.
     */
    private float[] texSize;

    private int texSizeLocation;

    /**
     * Output size, used for rotation in pixel space and for fit-width scaling; null until
     * setFboSize is called.
     */
    private float[] fboSize;

    private int fboSizeLocation;

    /**
     * Fit-width scaling applies only when this matches 7 in the shader. Example: texSize 720x640
     * in a 720x1280 output gives scale 2 and offset 0.5, so y in 0..1 maps to -0.5..1.5. The
     * animation then fills the middle half, with background above and below.
     */
    private int scaleType;

    private int scaleTypeLocation;

    /**
     * Rotation in degrees, applied only when above 0. For 90 or 270 the result is also divided by
     * fboSize.y / fboSize.x. Example in a 720x1280 output at 90: a fragment 640 px above centre
     * rotates to 640 px left. Dividing by 1.78 gives 360 px, which lands at x = 0.
     */
    private int direction;

    private int directionLocation;

    /**
     * When this matches 1 in the shader, the 90/270 rescaling is cancelled and rotation keeps
     * scale 1.
     */
    private int aspectType;

    private int aspectTypeLocation;

    public DynamicTemplateFilter() {
        // Hands the vertex and fragment sources to the base class.
        super(X, Y);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texBuffer) {
        if (videoTextureId == -1) {
            Log.e(W, "draw error! video texture not be set.");
            return;
        }

        // The animation texture goes to setTextureUnits, and the frame's own textureId is passed
        // on to the base draw.
        setTextureUnits(videoTextureId);

        super.onDraw(textureId, vertexBuffer, texBuffer);
    }

    @Override
    public void onInit() {
        // Base init runs first because the uniform lookups below read getProgram().
        super.onInit();
        isAlphaLeftLocation = GLES20.glGetUniformLocation(getProgram(), "isAlphaLeft");
        isRightDirectionLocation = GLES20.glGetUniformLocation(getProgram(), "isRightDirection");
        texSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texSize");
        fboSizeLocation = GLES20.glGetUniformLocation(getProgram(), "fboSize");
        scaleTypeLocation = GLES20.glGetUniformLocation(getProgram(), "scaleType");
        directionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
        aspectTypeLocation = GLES20.glGetUniformLocation(getProgram(), "aspectType");
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        // Booleans are sent as ints, since the shader compares its flags with 1 and 0.
        setIntUniform(isAlphaLeftLocation, alphaLeft ? 1 : 0);
        setIntUniform(isRightDirectionLocation, rightDirection ? 1 : 0);
        // Both size arrays stay null until their setters run, so set them before the first draw.
        setVec2Uniform(texSizeLocation, texSize);
        setVec2Uniform(fboSizeLocation, fboSize);
        setIntUniform(scaleTypeLocation, scaleType);
        setIntUniform(directionLocation, direction);
        setIntUniform(aspectTypeLocation, aspectType);
    }

    public void setAlphaLeft(boolean alphaLeft) {
        this.alphaLeft = alphaLeft;
    }

    public void setAspectType(int aspectType) {
        this.aspectType = aspectType;
    }

    public void setFboSize(float width, float height) {
        fboSize = new float[]{width, height};
    }

    public void setRightDirection(boolean rightDirection) {
        this.rightDirection = rightDirection;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setTexSize(float width, float height) {
        this.texSize = new float[]{width, height};
    }

    public void setVideoTextureId(int videoTextureId) {
        this.videoTextureId = videoTextureId;
    }
}
