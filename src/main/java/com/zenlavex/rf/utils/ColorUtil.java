/*
 * Converts between RGB channels in 0–255 and an HSL scale where hue, saturation and lightness each
 * run 0–240. rgb2Hsl works in int arithmetic, adding half the divisor before each division to
 * round to nearest, and returns floats. hsl2Rgb reverses it in float arithmetic, taking each
 * channel from HueToRGB at the hue shifted by a third of the circle.
 */
package com.zenlavex.rf.utils;

/**
 * 颜色工具类
 */
public class ColorUtil {

	private static int HSLMAX = 240;
	private static int RGBMAX = 255;
	/**
	 * Equals 160; greys receive this hue.
	 */
	private static int UNDEFINED = (HSLMAX * 2 / 3);

	/**
	 * 将RGB值转为HSL值
	 * @param R
	 * @param G
	 * @param B
	 * @return
	 */
	public static float[] rgb2Hsl(int R, int G, int B) {

		float[] hsl = new float[3];
		int Rdelta;
		int Gdelta;
		int Bdelta;
		int cMax;
		int cMin;
		int l;
		int h = 0;
		int s = 0;

		cMax = Math.max(Math.max(R, G), B);
		cMin = Math.min(Math.min(R, G), B);
		// Example for pure red (255,0,0): l=(255*240+255)/510=120, s=(255*240+127)/255=240, and
		// the Gdelta and Bdelta values are both 40, so h=0. The result is (0,240,120).
		l = (((cMax + cMin) * HSLMAX) + RGBMAX) / (2 * RGBMAX);

		if (cMax == cMin) {
			s = 0;
			h = UNDEFINED;
		} else {
			// The divisor is cMax+cMin below half lightness and 510-cMax-cMin above it; neither is
			// zero here because cMax differs from cMin.
			if (l <= (HSLMAX / 2))
				s = (((cMax - cMin) * HSLMAX) + ((cMax + cMin) / 2)) / (cMax + cMin);
			else
				s = (((cMax - cMin) * HSLMAX) + ((2 * RGBMAX - cMax - cMin) / 2)) / ((2 * RGBMAX) - cMax - cMin);

			// Each delta is the channel's distance from the maximum, scaled to one sixth of the
			// hue circle (40) and rounded.
			Rdelta = (((cMax - R) * (HSLMAX / 6)) + ((cMax - cMin) / 2)) / (cMax - cMin);
			Gdelta = (((cMax - G) * (HSLMAX / 6)) + ((cMax - cMin) / 2)) / (cMax - cMin);
			Bdelta = (((cMax - B) * (HSLMAX / 6)) + ((cMax - cMin) / 2)) / (cMax - cMin);

			if (R == cMax) {
				h = Bdelta - Gdelta;
			} else if (G == cMax) {
				h = (HSLMAX / 3) + Rdelta - Bdelta;
			} else {
				h = ((2 * HSLMAX) / 3) + Gdelta - Rdelta;
			}

			// Pulls the hue back into range after the per-branch offsets of 0, 80 or 160.
			if (h < 0) {
				h += HSLMAX;
			}

			if (h > HSLMAX) {
				h -= HSLMAX;
			}
		}

		hsl[0] = h;
		hsl[1] = s;
		hsl[2] = l;
		return hsl;

	}

	/**
	 * 将HSL值转为RGB值
	 * @param H
	 * @param S
	 * @param L
	 * @return
	 */
	public static float[] hsl2Rgb(float H, float S, float L) {

		float[] rgb = new float[3];

		float Magic1;
		float Magic2;
		float R, G, B;
		if (0 == S) {
			// Grey case: every channel is L*255/240 without rounding, so L=120 gives 127.5.
			R = G = B = (L * RGBMAX) / HSLMAX;
			if (H != UNDEFINED) {
			}
		} else {

			// Magic2 and Magic1 are the upper and lower channel levels, which HueToRGB
			// interpolates between.
			if (L <= (HSLMAX / 2))
				Magic2 = ((L * (HSLMAX + S)) + (HSLMAX / 2)) / HSLMAX;
			else
				Magic2 = L + S - ((L * S) + (HSLMAX / 2)) / HSLMAX;

			Magic1 = 2 * L - Magic2;
			R = (HueToRGB(Magic1, Magic2, H + (HSLMAX / 3)) * RGBMAX + (HSLMAX / 2)) / (HSLMAX);
			G = (HueToRGB(Magic1, Magic2, H) * RGBMAX + (HSLMAX / 2)) / HSLMAX;
			B = (HueToRGB(Magic1, Magic2, H - (HSLMAX / 3)) * RGBMAX + (HSLMAX / 2)) / HSLMAX;
		}

		rgb[0] = R;
		rgb[1] = G;
		rgb[2] = B;
		return rgb;
	}

	/**
	 * Wraps hue once into range, then ramps from n1 up to n2 over 0–40, holds n2 until 120, ramps
	 * back down until 160, and gives n1 after that.
	 */
	private static float HueToRGB(float n1, float n2, float hue) {

		float v;

		if (hue < 0)
			hue += HSLMAX;
		if (hue > HSLMAX)
			hue -= HSLMAX;

		if (hue < (HSLMAX / 6))
			v = (n1 + (((n2 - n1) * hue + (HSLMAX / 12)) / (HSLMAX / 6)));
		else if (hue < (HSLMAX / 2))
			v = n2;
		else if (hue < ((HSLMAX * 2) / 3))
			v = (n1 + (((n2 - n1) * (((HSLMAX * 2) / 3) - hue) + (HSLMAX / 12)) / (HSLMAX / 6)));
		else
			v = n1;
		return v;
	}

}
