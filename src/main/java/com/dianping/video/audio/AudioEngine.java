/*
 * Mixes two raw 16-bit PCM sample files into one, with a gain for each file and a byte offset
 * between them. It also encodes PCM data, or a run of zero bytes, into an AAC output file through
 * AACEncoder. composeAudio first copies the leading offset of whichever input starts earlier on
 * its own. It then mixes both streams block by block, restarting the second input whenever it runs
 * out, until the first input ends. Both encode methods build or read PCM in 4096-byte chunks, pass
 * each chunk to one AACEncoder and write what it returns. Errors raised inside each method's main
 * try block are logged through CodeLogProxy and turned into a false return.
 */
package com.dianping.video.audio;

import android.util.Log;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.util.AACEncoder;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AudioEngine {
    private static final String TAG = "AudioEngine";

    /**
     * Compose two audio files with gain control and offset.
     * @param file1 first audio file path
     * @param file2 second audio file path
     * @param toFile output file path
     * @param deleteInputFiles whether to delete input files after mixing
     * @param gain1 gain for first file
     * @param gain2 gain for second file
     * @param deltaTimeUs offset in bytes (positive = file2 starts later)
     * @return true if successful
     */
    public static boolean composeAudio(String file1, String file2, String toFile, boolean deleteInputFiles, float gain1, float gain2, int deltaTimeUs) {
            // Becomes true only when the mixing loop below ends by reaching the end of an input;
            // an exception anywhere in the try leaves it false.
            boolean bRet = false;
            // Each 1024-byte read yields at most 512 samples, which is exactly what resultByte
            // holds; dstByte's 4096 bytes are more than the 1024 written per pass.
            byte[] byte1 = new byte[1024];
            byte[] byte2 = new byte[1024];
            byte[] dstByte = new byte[4096];
            short[] resultByte = new short[512];
            short temp_i16;
            FileInputStream fin1 = FileUtil.openFileInputStream(file1);
            FileInputStream fin2 = FileUtil.openFileInputStream(file2);
            FileOutputStream fos = FileUtil.openFileOutputStream(toFile);
            Exception ex = null;
            File out = new File(file1);
            long length1 = out.length();
            try {
                int int1, int2, min, max;
                int sPer1, sPer2, sResult;
                short s1;
                int i;
                boolean end1 = false, end2 = false;
                // deltaTimeUs > 0: file2 starts later than file1 (file2 should be delayed)
                // deltaTimeUs < 0: file1 starts later than file2 (file1 should be delayed)
                if (deltaTimeUs < 0) {
                    while (true) {
                        // Capping the read at the remaining offset makes the solo prefix end
                        // exactly at the offset instead of overshooting by part of a block.
                        int2 = fin2.read(byte2, 0, Math.min(byte2.length, -deltaTimeUs));
                        sPer2 = int2 / 2;
                        for (i = 0; i < sPer2; i++) {
                            s1 = CommonUtil.bytesToShort(byte2[i * 2], byte2[i * 2 + 1], Variable.BIG_ENDIAN);
                            // A gain above 1 can push the product past the 16-bit range, so it is
                            // clamped to that range before the narrowing cast.
                            temp_i16 = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s1 * gain2));
                            resultByte[i] = temp_i16;
                        }
                        deltaTimeUs += int2;
                        if (int2 < 0) {
                            end2 = true;
                            break;
                        }
                        if (sPer2 > 0) {
                            CommonUtil.shortsToBytes(resultByte, sPer2, dstByte, Variable.BIG_ENDIAN);
                            fos.write(dstByte, 0, sPer2 * 2); // short占2个字节
                        }
                        // Once the offset is used up, the main loop mixes file1 from its start
                        // against file2 from its current position, so file1 sounds later.
                        if (deltaTimeUs >= 0)
                            break;
                    }
                } else if (deltaTimeUs > 0) {
                    while (true) {
                        // This mirrors the branch above with the files swapped: file1's first
                        // deltaTimeUs bytes are written alone with gain1, so file2 joins later.
                        int1 = fin1.read(byte1, 0, Math.min(byte1.length, deltaTimeUs));
                        sPer1 = int1 / 2;
                        for (i = 0; i < sPer1; i++) {
                            s1 = CommonUtil.bytesToShort(byte1[i * 2], byte1[i * 2 + 1], Variable.BIG_ENDIAN);
                            temp_i16 = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s1 * gain1));
                            resultByte[i] = temp_i16;
                        }
                        deltaTimeUs -= int1;
                        if (int1 < 0) {
                            end1 = true;
                            break;
                        }
                        if (sPer1 > 0) {
                            CommonUtil.shortsToBytes(resultByte, sPer1, dstByte, Variable.BIG_ENDIAN);
                            fos.write(dstByte, 0, sPer1 * 2); // short占2个字节
                        }
                        if (deltaTimeUs <= 0)
                            break;
                    }
                }
                // Each pass reads up to one block from both inputs, mixes the samples they share,
                // and copies the tail of the longer read using that file's own gain.
                while (true) {
                    if (end1 && end2) {
                        bRet = true;
                        break;
                    }
                    int1 = fin1.read(byte1);
                    int2 = fin2.read(byte2);
                    min = Math.min(int1, int2);
                    max = Math.max(int1, int2);
                    // The end of file1 ends the whole output, so its length follows file1 plus any
                    // file2-only prefix; bytes of file2 read on this pass are dropped.
                    if (int1 < 0) {
                        bRet = true;
                        break;
                    } else if (int2 < 0) {
                        fin2.close();
                        fin2 = FileUtil.openFileInputStream(file2);
                        end2 = true;
                    }
                    // For int1 = 1024 and int2 = 600, samples 0..299 are mixed and samples
                    // 300..511 come from file1 alone; an odd trailing byte of either read is
                    // dropped.
                    sPer1 = min / 2;
                    sPer2 = max / 2;
                    for (i = 0; i < sPer1; i++) {
                        // The int returned by mixSamples is narrowed straight to short here; any
                        // range limiting happens inside CommonUtil.
                        sResult = CommonUtil.mixSamples(byte1[i * 2], byte1[i * 2 + 1], byte2[i * 2], byte2[i * 2 + 1], gain1, gain2, Variable.BIG_ENDIAN);
                        resultByte[i] = (short) sResult;
                    }
                    if (int1 != int2) {
                        if (int1 > int2) {
                            for (; i < sPer2; i++) {
                                s1 = CommonUtil.bytesToShort(byte1[i * 2], byte1[i * 2 + 1], Variable.BIG_ENDIAN);
                                temp_i16 = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s1 * gain1));
                                resultByte[i] = temp_i16;
                            }
                        } else {
                            for (; i < sPer2; i++) {
                                s1 = CommonUtil.bytesToShort(byte2[i * 2], byte2[i * 2 + 1], Variable.BIG_ENDIAN);
                                temp_i16 = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s1 * gain2));
                                resultByte[i] = temp_i16;

                            }
                        }
                    }
                    // Nothing is written when the longer read held no whole sample.
                    if (sPer2 > 0) {
                        CommonUtil.shortsToBytes(resultByte, sPer2, dstByte, Variable.BIG_ENDIAN);
                        fos.write(dstByte, 0, sPer2 * 2); // short占2个字节
                    }
                }
            } catch (Exception exTemp) {
                exTemp.printStackTrace();
                ex = exTemp;
            }
            // The full stack trace is logged only after the try block, so the cleanup below still
            // runs after a failure.
            if (ex != null) {
                String errorMsg = CommonUtil.stackTraceToString(ex);
                CodeLogProxy.getInstance().logDebug(AudioEngine.class, "composeAudio", "errorMsg=" + errorMsg);
            }
            // The output stream is closed first. The inputs are deleted if requested, whether or
            // not mixing succeeded. The input streams are closed last.
            try {
                fos.close();
            } catch (Exception exTemp) {
                exTemp.printStackTrace();
            }
            if (deleteInputFiles) {
                FileUtil.deleteFile(file1);
                FileUtil.deleteFile(file2);
            }
            try {
                fin1.close();
                fin2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bRet;
        }

        /**
         * Encodes a raw PCM file into AAC chunk by chunk and returns false if opening, reading,
         * encoding or writing throws.
         */
        public static boolean encodeAacFromPcm(String pcmFilePath, String aacFilePath) {
            boolean result = true;
            File pcmFile = new File(pcmFilePath);
            File aacFile = new File(aacFilePath);
            // A failure to create the file is only printed; the FileOutputStream opened below
            // creates or truncates the file anyway and raises its own error.
            if (!aacFile.exists()) {
                try {
                    aacFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AACEncoder encoder = new AACEncoder();
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(pcmFile);
                fos = new FileOutputStream(aacFile);
                // BIT_RATE_LOW * 64 gives a 4096-byte read buffer.
                byte[] buff0 = new byte[Constant.BIT_RATE_LOW * 64];
                byte[] buff1;
                int readSize = 0;
                while (-1 != (readSize = fis.read(buff0))) {
                    // A short final read is copied to its exact length so the encoder never sees
                    // stale bytes from the previous chunk; a 10000-byte file is fed as 4096, 4096
                    // and 1808 bytes.
                    buff1 = encoder.encode(readSize == buff0.length ? buff0 : Arrays.copyOf(buff0, readSize));
                    Log.d("encodeAACFromPCM", "read size=" + readSize + " result size="
                            + buff1.length);
                    // encoded data是你需要得到的数据
                    fos.write(buff1);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                String errorMsg = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().logDebug(AudioEngine.class, "encodeAacFromPcm", "errorMsg=" + errorMsg);
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                String errorMsg = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().logDebug(AudioEngine.class, "encodeAacFromPcm", "errorMsg=" + errorMsg);
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                String errorMsg = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().logDebug(AudioEngine.class, "encodeAacFromPcm", "errorMsg=" + errorMsg);
                result = false;
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                encoder.release();
            }
            return result;
        }

        /**
         * 压缩空的aac文件
         *
         * @param duration    静音PCM数据的字节数
         */
        public static boolean encodeEmptyAacFile(String aacFilePath, long duration) {
            boolean result = true;
            File aacFile = new File(aacFilePath);
            if (!aacFile.exists()) {
                try {
                    aacFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AACEncoder encoder = new AACEncoder();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(aacFile);
                // A new Java array is zero-filled, so every chunk passed to the encoder is
                // silence; the same array is reused until the last, shorter chunk.
                byte[] buff = new byte[Constant.BIT_RATE_LOW * 64];
                byte[] retByte;
                long remainDuration = duration;
                while (true) {
                    // For duration = 10000, the chunks are 4096, 4096 and then a fresh 1808-byte
                    // array, after which remainDuration is 0 and the loop ends.
                    if (remainDuration < buff.length) {
                        buff = new byte[(int) remainDuration];
                    }
                    retByte = encoder.encode(buff);
                    Log.d("encodeAACFromPCM", "read size=" + 0 + " result size="
                            + retByte.length);
                    // encoded data是你需要得到的数据
                    fos.write(retByte);
                    // A duration of 0 still encodes one empty array before leaving. A negative
                    // duration makes the array allocation above throw NegativeArraySizeException,
                    // which the generic catch turns into false.
                    remainDuration -= buff.length;
                    if (remainDuration <= 0) {
                        break;
                    }
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                String errorMsg = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().logDebug(AudioEngine.class, "encodeEmptyAacFile", "errorMsg=" + errorMsg);
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                String errorMsg = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().logDebug(AudioEngine.class, "encodeEmptyAacFile", "errorMsg=" + errorMsg);
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                String errorMsg = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().logDebug(AudioEngine.class, "encodeEmptyAacFile", "errorMsg=" + errorMsg);
                result = false;
            } finally {

                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                encoder.release();
            }
            return result;
        }
    }
