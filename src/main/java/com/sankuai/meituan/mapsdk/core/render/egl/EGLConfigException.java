package com.sankuai.meituan.mapsdk.core.render.egl;

/**
 * The EGLConfigException will be thrown when OpenGL ES config errors.
 */
class EGLConfigException extends RuntimeException
{
    /**
     * Constructs a new config exception with its stack trace filled in.
     */
    EGLConfigException()
    {
        // Unchecked, so methods need not declare it. It is package-private, so only this package
        // can create it.
        super();
    }

    /**
     * Constructs a new config exception with its stack trace and detail message filled in.
     *
     * @param detailMessage the detail message for this config exception.
     */
    EGLConfigException( String detailMessage )
    {
        super( detailMessage );
    }

    /**
     * Constructs a new config exception with the current stack trace, the specified detail message and
     * the specified cause.
     *
     * @param message the detail message for this config exception.
     * @param cause   the cause of this config exception or <code>null</code>.
     */
    EGLConfigException( String message, Throwable cause )
    {
        super( message, cause );
    }

    /**
     * Constructs a new config exception with the current stack trace and the specified cause.
     *
     * @param cause the cause of this config exception or <code>null</code>.
     */
    EGLConfigException( Throwable cause )
    {
        super( cause );
    }
}
