/*
 * Lists the fixed thumbnail sizes, each carrying a width*height label and the same two numbers as
 * ints. Width comes first, so X640_960 is 640 wide and 960 high, while X800_600 is wider than it
 * is high.
 */
package com.qihoo.yunpan.sdk.android.config;

public enum ThumbnailSize {
	//thumb 缩略图尺寸：
	//58*58/100*85/128*128/138*138/140*140/205*205/256*256/640*960/800*600/1280*1280
	
	X58_58("58*58", 58, 58),
	X100_85("100*85", 100, 85),
	X128_128("128*128", 128, 128),
	X138_138("138*138", 138, 138),
	X140_140("140*140", 140, 140),
	X205_205("205*205", 205, 205),
	X256_256("256*256", 256, 256),
	X640_960("640*960", 640, 960),
	X800_600("800*600", 800, 600),
	X1280_1280("1280*1280", 1280, 1280),
	;

	private String getLabel(){
		return label;
	}
	public final int getWidth(){
		return width;
	}
	public final int getHeight(){
		return height;
	}

	private String label;
	private int width = 0;
	private int height = 0;
	private ThumbnailSize(final String label, final int width, final int height){
		this.label = label;
		this.width = width;
		this.height = height;
	}

}
