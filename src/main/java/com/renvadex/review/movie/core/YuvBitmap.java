/*
 * Converts packed ARGB pixels (row-major, width times height) into a YUV420SP buffer. The buffer
 * holds a full Y plane and then U,V byte pairs taken once per 2x2 block. Example: a white pixel
 * gives Y = ((220*255+128)>>8)+16 = 235.
 */
package com.renvadex.review.movie.core;

public class YuvBitmap
{
	public static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height)
	{
		final int frameSize = width * height;

		int yIndex = 0;
		int uvIndex = frameSize;
		int uIndex = uvIndex;
		int vIndex = uIndex + (yuv420sp.length - frameSize)/2;

		System.out.println(yuv420sp.length + " " + frameSize);

		int R, G, B, Y, U, V;
		int index = 0;
		for (int j = 0; j < height; j++)
		{
			for (int i = 0; i < width; i++)
			{

				int  A = (argb[index] & 0xff000000) >> 24;
				R = (argb[index] & 0xff0000) >> 16;
				G = (argb[index] & 0xff00) >> 8;
				B = (argb[index] & 0xff) >> 0;

				// well known RGB to YUV algorithm
				Y = ( (  66 * R + 129 * G +  25 * B + 128) >> 8) + 16;
				U = ( ( -38 * R -  74 * G + 112 * B + 128) >> 8) + 128;
				V = ( ( 112 * R -  94 * G -  18 * B + 128) >> 8) + 128;
 
				// a plane of Y followed by interleaved U and V samples
				yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
				// Only pixels at even rows and even columns write chroma. For width 4 and height
				// 2, only (0,0) and (0,2) write, so 4 bytes follow the 8 Y bytes.
				if (j % 2 == 0 && i % 2 ==0) {
					yuv420sp[uIndex++] = (byte) U;
					yuv420sp[uIndex++] = (byte) V;
				} 
				index++;
			}
		}
	}

}
