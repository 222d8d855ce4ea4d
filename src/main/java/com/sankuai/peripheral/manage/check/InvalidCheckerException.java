/*
 * Unchecked, so a checker can throw it without declaring it.
 */
package com.sankuai.peripheral.manage.check;

/**
 * 校验器已失效：由校验器在检查时抛出，DeviceCheckManager 捕获后将其注销
 */
public class InvalidCheckerException extends RuntimeException {

    public InvalidCheckerException(String message) {
        super(message);
    }
}
