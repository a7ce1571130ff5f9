/*
 * Checked exception for a malformed frame; DLT645ProtocolV1997 throws each one and catches it on
 * the spot, only to print its stack trace.
 */
package com.jalrotor.dlt645.exception;

/**
 * @desc   帧格式异常类
 */
public class FrameFormatException extends Exception{
    private static final long serialVersionUID = 1L;

    public FrameFormatException() {
        super();
    }
    
	public FrameFormatException(String message) {
		super(message);
	}

	public FrameFormatException(Throwable cause) {
		super(cause);
	}

	public FrameFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
