package com.meituan.epassport.manage;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;

/**
 * FileProvider
 */
@Keep
public class EPassportProvider extends FileProvider {

}
