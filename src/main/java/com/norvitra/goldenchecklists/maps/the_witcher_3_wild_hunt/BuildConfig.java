package com.norvitra.goldenchecklists.maps.the_witcher_3_wild_hunt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
}
