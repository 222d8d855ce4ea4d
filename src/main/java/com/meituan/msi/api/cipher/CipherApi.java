/*
 * Exposes encrypt and decrypt calls that check the request, pick AES-ECB, AES-CBC or RSA from the
 * numeric type field, and hand the work to CipherManager. Each call builds a fresh callback
 * through createCallback, so CipherManager reports its outcome straight back to the caller's
 * MsiContext. A null request or an unknown type is answered at once with an error and never
 * reaches CipherManager.
 */
package com.meituan.msi.api.cipher;

import android.text.TextUtils;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IError;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.MSIError;
import com.meituan.msi.bean.MsiContext;

public class CipherApi implements IMsiApi {
    /**
     * Error codes shared with CipherManager: 29999 for a null request, 20001 for an unknown cipher
     * type and 20002 for a failure during processing.
     */
    public static int paramErrorCode = 29999;
    public static int typeErrorCode = 20001;
    public static int processErrorCode = 20002;

    @MsiApiMethod(name = "encrypt", request = EncryptParam.class, response = CipherResponse.class)
    public void encrypt(EncryptParam encryptParam, final MsiContext context) {
        if (encryptParam == null) {
            context.onError("入参非法", MSIError.fromCode(paramErrorCode));
            return;
        }
        switch (encryptParam.encryptType) {
            case CipherType.AES_ECB_TYPE: {
                // For ECB the iv is passed along, but CipherManager ignores it; only the non-ECB
                // branch of runAesCipher uses it.
                CipherManager.encryptAes(encryptParam.encryptStr, encryptParam.encryptKey, encryptParam.iv, CipherManager.AES_ECB_TRANSFORMATION, createCallback(context));
                break;
            }
            case CipherType.AES_CBC_TYPE: {
                CipherManager.encryptAes(encryptParam.encryptStr, encryptParam.encryptKey, encryptParam.iv, CipherManager.AES_CBC_TRANSFORMATION, createCallback(context));
                break;
            }
            case CipherType.RSA_TYPE: {
                // RSA takes no iv; the key must be a Base64 X.509 public key, which CipherManager
                // parses.
                CipherManager.encryptRsa(encryptParam.encryptStr, encryptParam.encryptKey, CipherManager.RSA_TRANSFORMATION, createCallback(context));
                break;
            }
            // Any value other than 0, 1 or 2 is reported with typeErrorCode.
            default: {
                context.onError("不支持的decryptType : " + encryptParam.encryptType, MSIError.fromCode(typeErrorCode));
                break;
            }
        }
    }

    @MsiApiMethod(name = "decrypt", request = DecryptParam.class, response = CipherResponse.class)
    public void decrypt(DecryptParam decryptParam, final MsiContext context) {
        if (decryptParam == null) {
            context.onError("入参非法", MSIError.fromCode(paramErrorCode));
            return;
        }
        // Same dispatch as encrypt, but the input is Base64 ciphertext and the result is UTF-8
        // text.
        switch (decryptParam.decryptType) {
            case CipherType.AES_ECB_TYPE: {
                CipherManager.decryptAes(decryptParam.decryptStr, decryptParam.decryptKey, decryptParam.iv, CipherManager.AES_ECB_TRANSFORMATION, createCallback(context));
                break;
            }
            case CipherType.AES_CBC_TYPE: {
                CipherManager.decryptAes(decryptParam.decryptStr, decryptParam.decryptKey, decryptParam.iv, CipherManager.AES_CBC_TRANSFORMATION, createCallback(context));
                break;
            }

            case CipherType.RSA_TYPE: {
                CipherManager.decryptRsa(decryptParam.decryptStr, decryptParam.decryptKey, CipherManager.RSA_TRANSFORMATION, createCallback(context));
                break;
            }
            default: {
                context.onError("不支持的decryptType : " + decryptParam.decryptType, MSIError.fromCode(typeErrorCode));
                break;
            }
        }
    }

    /**
     * Adapts CipherManager's callback to the MsiContext: a non-empty result becomes a
     * CipherResponse, while manager errors pass through with their code, message and error
     * unchanged.
     */
    public CipherManager.CipherCallBack createCallback(final MsiContext context) {
        return new CipherManager.CipherCallBack() {
            @Override
            public void onSuccess(String encry) {
                // A null or empty result, such as one from decrypting to zero bytes, is reported
                // as a failure with processErrorCode rather than returned.
                if (TextUtils.isEmpty(encry)) {
                    context.onError("处理失败", MSIError.fromCode(processErrorCode));
                } else {
                    CipherResponse response = new CipherResponse();
                    response.result = encry;
                    context.onSuccess(response);
                }
            }

            @Override
            public void onError(int code, String msg, IError error) {
                context.onError(code, msg, error);
            }
        };
    }
}
