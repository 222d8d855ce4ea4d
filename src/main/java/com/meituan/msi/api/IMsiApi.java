package com.meituan.msi.api;

/**
 * Marks a class whose {@code @MsiApiMethod} methods serve MSI API calls. Implementations are
 * registered by name in the ServiceLoader table under this interface.
 */
public interface IMsiApi {
}
