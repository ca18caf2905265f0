/*
 * Class with no members beyond a public no-argument constructor.
 */
package com.ralnonor.util.config;

public class ConfigUtils
	{
	public ConfigUtils()
		{
		}
	}
