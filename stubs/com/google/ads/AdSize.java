/* Stand-in for the AdMob SDK's AdSize, which no registry serves: only the banner size that the activity asks for. */
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
