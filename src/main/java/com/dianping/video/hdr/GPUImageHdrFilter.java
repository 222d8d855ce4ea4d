/*
 * Converts HDR video frames to SDR BT.709 on the GPU as a GPUImage filter. The constructor picks
 * the HLG or PQ fragment shader from the HDRInfo flag, and stores a gamut matrix and a luminance
 * peak. onInit then finds the uniform locations in the linked program, and onDrawArraysPre uploads
 * all three uniforms before every draw. Each shader makes the texel linear, tone maps it by its
 * brightest channel with the Hable curve, applies the gamut matrix, and re-encodes it with the
 * BT.709 transfer curve.
 */
package com.dianping.video.hdr;

import android.opengl.GLES20;

import com.dianping.video.videofilter.gpuimage.GPUImageFilter;

public class GPUImageHdrFilter extends GPUImageFilter {
      /**
       * Tone-mapping peak in nits. Both shaders divide it by 100, so the default gives a peak of
       * 10, and a pixel whose brightest linear channel is 10 comes out at SDR white 1.0.
       */
      private int maxLuminance = 1000;
      /**
       * Fixed at 100 by the constructor. The PQ shader scales by 10000 / 100 = 100, so a code that
       * decodes to 100 nits becomes linear 1.0.
       */
      private float maxFrameLuminance;

      /**
       * Stays the identity only until the constructor replaces it. It is kept already flattened,
       * so onDrawArraysPre can pass it straight to GL.
       */
      private float[] gamutMatrix= new float[]{1.0f,0.0f,0.0f,  0.0f,1.0f,0.0f, 0.0f,0.0f,1.0f};
      private HDRInfo hdrInfo;
      public GPUImageHdrFilter(HDRInfo hdrInfo){
            this.hdrInfo = hdrInfo;
            setShaders("attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            " \n" +
                            "varying vec2 textureCoordinate;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position = position;\n" +
                            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                            "}",
                    hdrInfo.isHlg ? hlgFragmentShader : hdrPqFragmentShader);
            // The source primaries are BT.2020 for both HLG and PQ. The
            // target is always BT.709. The matrix is computed once here and uploaded on every
            // draw.
            setGamutMatrix(hdrInfo.computeConversionMatrix(
                    HDRInfo.bt2020Primaries, HDRInfo.bt709Primaries));
            // A zero or negative value from HDRInfo keeps the 1000 default.
            if(hdrInfo.maxLuminance > 0){
                  maxLuminance = hdrInfo.maxLuminance;
            }
            maxFrameLuminance = 100f;
      }

      private int maxLuminanceLocation;
      private int maxFrameLuminanceLocation;
      private int gamutMatLocation;

      @Override
      public void onInit() {
            super.onInit();
            // These lookups read glProgramId, so they must run after super.onInit.
            maxLuminanceLocation = GLES20.glGetUniformLocation(glProgramId, "maxLuminance");
            // The HLG shader declares no maxFrameLuminance, so for HLG this location is -1. GL
            // ignores uploads to location -1, so the matching upload in onDrawArraysPre does
            // nothing then.
            maxFrameLuminanceLocation = GLES20.glGetUniformLocation(glProgramId, "maxFrameLuminance");
            gamutMatLocation = GLES20.glGetUniformLocation(glProgramId, "gamutMat");

      }

      @Override
      protected void onDrawArraysPre() {
            super.onDrawArraysPre();
            // The int peak is widened to float for the float uniform.
            GLES20.glUniform1f(maxLuminanceLocation, maxLuminance);
            GLES20.glUniform1f(maxFrameLuminanceLocation, maxFrameLuminance);
            // Uploads one matrix of nine floats from offset 0. Transpose is false because the
            // array is already column-major.
            GLES20.glUniformMatrix3fv(gamutMatLocation, 1, false, gamutMatrix, 0);
      }
// Flattens the 3x3 matrix in column-major order, as OpenGL expects
public void setGamutMatrix(float[][] gamutMatrix) {
      // With this layout, the shader's gamutMat * fragColor gives output channel i = sum over j of
      // gamutMatrix[i][j] * color[j]. A fresh array is built, so later edits to the argument do
      // not reach the shader. The argument must be at least 3x3, or indexing throws
      // ArrayIndexOutOfBoundsException. Because the matrix is uploaded on every draw, a new one
      // takes effect from the next frame.
      this.gamutMatrix = new float[]{
              gamutMatrix[0][0], gamutMatrix[1][0], gamutMatrix[2][0],
              gamutMatrix[0][1], gamutMatrix[1][1], gamutMatrix[2][1],
              gamutMatrix[0][2], gamutMatrix[1][2], gamutMatrix[2][2]};
}


      /**
       * st_2084_eotf maps each code to a fraction of 10000 nits. The shader multiplies that by
       * 100, so 1.0 means 100 nits. The brightest channel is floored at 1e-6 so a black pixel
       * avoids 0/0; its channels stay 0. Every channel is scaled by hable(sig) / hable(peak)
       * divided by sig, which keeps the hue ratios. hable(0) is 0, and a pixel whose brightest
       * channel equals peak maps to 1.0. Example with the default peak of 10: a 100-nit grey is
       * linear 1.0, hable(1) ≈ 0.221, divided by hable(10) ≈ 0.706 gives about 0.31, and
       * rec_709_oetf turns that into about 0.55. Negative values from the gamut matrix are clamped
       * to 0 inside rec_709_oetf.
       */
      private static final String hdrPqFragmentShader =
              "precision highp float;                          \n" +
                      "uniform float maxLuminance;                     \n" +
                      "uniform float maxFrameLuminance;                     \n" +
                      "varying highp vec2 textureCoordinate;\n" +
                      "uniform sampler2D inputImageTexture;\n"+
                      "uniform mat3 gamutMat;\n"+
                      "\n" +
                      "//电光转化函数\n" +
                      "highp float ST2084_M1 = 0.1593017578125;\n" +
                      "const float ST2084_M2 = 78.84375;\n" +
                      "const float ST2084_C1 = 0.8359375;\n" +
                      "const float ST2084_C2 = 18.8515625;\n" +
                      "const float ST2084_C3 = 18.6875;\n" +
                      "highp float st_2084_eotf(highp float x)\n" +
                      "{\n" +
                      "    highp float xpow = pow(x, float(1. / ST2084_M2));\n" +
                      "    highp float num = max(xpow - ST2084_C1, 0.);\n" +
                      "    highp float den = max(ST2084_C2 - ST2084_C3 * xpow, 0.);\n" +
                      "    return pow(num/den, 1. / ST2084_M1);\n" +
                      "}\n" +
                      "\n" +
                      "//Tone mapping - hable函数\n" +
                      "float hable(float x)\n" +
                      "{\n" +
                      "    float a = 0.15, b = 0.5, c = 0.1, d = 0.2, e = 0.02, f = 0.3;\n" +
                      "    return (x * (x * a + b * c) + d * e) / (x * (x * a + b) + d * f) - e / f;\n" +
                      "}\n" +
                      "\n" +
                      "//光电转化函数\n" +
                      "const float REC709_ALPHA = 1.09929682680944;\n" +
                      "const float REC709_BETA = 0.018053968510807;\n" +
                      "highp float rec_709_oetf(highp float x)\n" +
                      "{\n" +
                      "    x = max(x, 0.);\n" +
                      "    if (x < REC709_BETA)\n" +
                      "        x = x * 4.5;\n" +
                      "    else\n" +
                      "        x = REC709_ALPHA * pow(x, 0.45) - (REC709_ALPHA - 1.);\n" +
                      "    return x;\n" +
                      "}\n" +
                      "#define FFMAX(a,b) ((a) > (b) ? (a) : (b))\n" +
                      "#define FFMAX3(a,b,c) FFMAX(FFMAX(a,b),c)\n" +
                      "\n" +
                      "void main(){                                    \n" +
                      "    highp vec4 rgb = texture2D(inputImageTexture, textureCoordinate);\n" +
                      "    // 第一步：电 转线性光信号\n" +
                      "    float ST2084_PEAK_LUMINANCE = 10000.;\n" +
                      "    float to_linear_scale = ST2084_PEAK_LUMINANCE / maxFrameLuminance;\n" +
                      "    highp vec3 fragColor = to_linear_scale * vec3(st_2084_eotf(rgb.r), st_2084_eotf(rgb.g), st_2084_eotf(rgb.b));\n" +
                      "    // 第二步：HDR线性 ToneMapping映射转成 SDR线性\n" +
                      "    highp float sig;\n" +
                      "    highp float sig_orig;\n" +
                      "    sig = FFMAX(FFMAX3(fragColor.r, fragColor.g, fragColor.b), 1e-6);\n" +
                      "    sig_orig = sig;\n" +
                      "    float peak = maxLuminance / 100.;\n" +
                      "    sig = hable(sig) / hable(peak);\n" +
                      "    fragColor.r = fragColor.r * (sig / sig_orig);\n" +
                      "    fragColor.g = fragColor.g * (sig / sig_orig);\n" +
                      "    fragColor.b = fragColor.b * (sig / sig_orig);\n" +
                      "    // 第三步：色域映射\n" +
                      "    fragColor = gamutMat * fragColor;\n" +
                      "    // 第四步：逆线性光信号，变回电\n" +
                      "    fragColor = vec3(rec_709_oetf(fragColor.r), rec_709_oetf(fragColor.g), rec_709_oetf(fragColor.b));\n" +
                      "    gl_FragColor = vec4(fragColor, 1.);\n" +
                      "}";
      /**
       * bfiler lifts the black level. With Lb = 0.1 and Lw = 302, b is about 0.032, so code 0
       * becomes about 0.032 and code 1 stays 1. arib_b67_inverse_oetf maps 0.5 to 1/12 through its
       * square branch and 1.0 to about 1.0 through its exp branch. ootf then raises that result to
       * the power 1.2, and the factor 8 puts a full-scale code at linear 8. With the default peak
       * of 10, full scale ends at hable(8) / hable(10) ≈ 0.94, just under white. Tone mapping,
       * gamut mapping and BT.709 encoding then follow the same steps as in the PQ shader.
       */
      private static final String hlgFragmentShader =
              "precision highp float;                          \n" +
                      "uniform float maxLuminance;                     \n" +
                      "varying highp vec2 textureCoordinate;\n" +
                      "uniform sampler2D inputImageTexture;\n" +
                      "uniform mat3 gamutMat;\n" +
                      "//Tone mapping - hable函数\n" +
                      "float hable(float x)\n" +
                      "{\n" +
                      "    float a = 0.15, b = 0.5, c = 0.1, d = 0.2, e = 0.02, f = 0.3;\n" +
                      "    return (x * (x * a + b * c) + d * e) / (x * (x * a + b) + d * f) - e / f;\n" +
                      "}\n" +
                      "\n" +
                      "float ARIB_B67_A = 0.17883277;\n" +
                      "float ARIB_B67_B = 0.28466892;\n" +
                      "float ARIB_B67_C = 0.55991073;\n" +
                      "highp float arib_b67_inverse_oetf(highp float x)\n" +
                      "{\n" +
                      "    x = max(x, 0.);\n" +
                      "    if (x <= (1. /2.))\n" +
                      "        x = (x * x) * (1. / 3.);\n" +
                      "    else\n" +
                      "        x = (exp((x - ARIB_B67_C) / ARIB_B67_A) + ARIB_B67_B) / 12.;\n" +
                      "    return x;\n" +
                      "}\n" +
                      "highp float ootf(highp float x)\n" +
                      "{\n" +
                      "    return x < 0. ? x : pow(x, 1.2);\n" +
                      "}\n" +
                      "highp float arib_b67_eotf(highp float x)\n" +
                      "{\n" +
                      "    return ootf(arib_b67_inverse_oetf(x));\n" +
                      "}\n" +
                      " \n" +
                      "#define FFMAX(a,b) ((a) > (b) ? (a) : (b))\n" +
                      "#define FFMAX3(a,b,c) FFMAX(FFMAX(a,b),c)\n" +
                      "\n" +
                      "//光电转化函数\n" +
                      "const float REC709_ALPHA = 1.09929682680944;\n" +
                      "const float REC709_BETA = 0.018053968510807;\n" +
                      "highp float rec_709_oetf(highp float x)\n" +
                      "{\n" +
                      "    x = max(x, 0.);\n" +
                      "    if (x < REC709_BETA)\n" +
                      "        x = x * 4.5;\n" +
                      "    else\n" +
                      "        x = REC709_ALPHA * pow(x, 0.45) - (REC709_ALPHA - 1.);\n" +
                      "    return x;\n" +
                      "}\n" +
                      "\n" +
                      "float Lb = 0.1;\n" +
                      "float Lw = 302.0;\n" +
                      "float sys_gamma = 1.001;\n" +
                      "highp float bfiler(highp float x) {\n" +
                      "    float b = sqrt(3.0 * pow((Lb/Lw), (1.0/sys_gamma)) );\n" +
                      "    return max(0.0, ((1.0-b)*x + b) );\n" +
                      "}\n" +
                      "\n" +
                      "void main(){                                    \n" +
                      "    highp vec4 rgb = texture2D(inputImageTexture, textureCoordinate);\n" +
                      "    // 第一步：电 转线性光信号\n" +
                      "    highp vec3 fragColor = 8. * vec3(arib_b67_eotf(bfiler(rgb.r)), arib_b67_eotf(bfiler(rgb.g)), arib_b67_eotf(bfiler(rgb.b)));\n" +
                      "    // 第二步：HDR线性 ToneMapping映射转成 SDR线性\n" +
                      "    highp float sig;\n" +
                      "    highp float sig_orig;\n" +
                      "    sig = FFMAX(FFMAX3(fragColor.r, fragColor.g, fragColor.b), 1e-6);\n" +
                      "    sig_orig = sig;\n" +
                      "    float peak = maxLuminance / 100.;\n" +
                      "    sig = hable(sig) / hable(peak);\n" +
                      "    fragColor.r = fragColor.r * (sig / sig_orig);\n" +
                      "    fragColor.g = fragColor.g * (sig / sig_orig);\n" +
                      "    fragColor.b = fragColor.b * (sig / sig_orig);\n" +
                      "    // 第三步：色域映射\n" +
                      "    fragColor = gamutMat * fragColor;\n" +
                      "    // 第四步：逆线性光信号，变回电\n" +
                      "    fragColor = vec3(rec_709_oetf(fragColor.r), rec_709_oetf(fragColor.g), rec_709_oetf(fragColor.b));\n" +
                      "    gl_FragColor = vec4(fragColor.r, fragColor.g, fragColor.b, 1.);\n" +
                      "}";
}
