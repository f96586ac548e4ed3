/*
 * Carries an integer error code alongside a CodecException message or cause; the code defaults to
 * 0, and the message-only constructor leaves it there.
 */
package com.welsabex.support;

public class CodedException extends CodecException
{
    /**
     *指定错误号，不指定错误描述信息
     */
    public CodedException(int errorCode)
    {
        super();
        this.errorCode = errorCode;
    }


    public CodedException(int errorCode, String msg)
    {
        super(msg);
        this.errorCode = errorCode;
    }

    public CodedException(String msg) {
        super(msg);
    }

    public CodedException(int errorCode, Throwable e)
    {
        super(e);
        this.errorCode = errorCode;
    }

    protected int errorCode = 0;
}
