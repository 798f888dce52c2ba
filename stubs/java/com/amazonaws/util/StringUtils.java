package com.amazonaws.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the cloud SDK's string helpers: the UTF-8 charset.
 */
public class StringUtils
{
	public static final Charset UTF8 = StandardCharsets.UTF_8;
}
