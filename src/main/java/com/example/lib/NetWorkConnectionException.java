/*
 * Unchecked exception with only the default constructor, so it carries no message or cause.
 */
package com.example.lib;

/**
 * 网络连接异常(非受检异常)
 */
public class NetWorkConnectionException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
