/**
 *  This class contains any colour space conversions needed to get the pixel in
 *  the required format (rgb, hsb, hsi) etc.
 *
 */
public class ColourSpaceConversions {

    /**
     * Converts a packed RGB pixel to HSI, packed as hue << 16, saturation << 8
     * and intensity.
     */
    public static int RGBtoHSI(int rgb) {
        
        double hue=0.0;
        double saturation=0.0;
        double intensity=0.0;
        double dbl_hue;
        int c_max;
        int c_min;


        int r = (rgb & 0x00FF0000) >> 16;
        int g = (rgb & 0x0000FF00) >> 8;
        int b = (rgb & 0x000000FF);

        // Ties still give the right max and min. For example, r == g > b takes the g branch with
        // c_min = b.
        if (r > g && r > b) {
            c_max = r;
            c_min = Math.min(g,b);
        }
        else if (g > b) {
            c_max = g;
            c_min = Math.min(r,b);
        }
        else {
            c_max = b;
            c_min = Math.min(r,g);
        }

        // Calculate Intensity
        intensity = Math.round(((float)c_max / (float)255) * (float)100);
        // Black returns 0. Hue and saturation are meaningless here.
        if (intensity == 0.0) {
            return ((int)hue << 16)+((int)saturation << 8)+(int)intensity;
        }

        // Grey pixels return early. All-equal channels would make the hue denominator below zero.
        if (c_max == c_min) {
            // black and white pixel
            return ((int)hue << 16)+((int)saturation << 8)+(int)intensity;
        }

        // Calculate Saturation
        saturation = Math.round((((float)c_max / (float)255) - ((float)c_min / (float)255)) / ((float)c_max / (float)255) * (float)100);

        // Calculate hue
        dbl_hue = .5 * ((r - g) + (r - b));
        dbl_hue /= Math.sqrt(Math.pow(r-g, 2) + ((r-b)*(g-b)));

        dbl_hue = Math.acos(dbl_hue);

        // acos only covers 0..π, so blue-dominant hues are reflected into π..2π to span 0..360
        // degrees.
        if (b > g) {
            dbl_hue = (2 * Math.PI) - dbl_hue;
        }

        dbl_hue = Math.toDegrees(dbl_hue);

        hue = Math.round(Math.round(dbl_hue));

        // Saturation and intensity are 0..100 and fit in 8 bits each. Pure red (255,0,0) packs as
        // (0<<16)+(100<<8)+100 = 25700.
        return ((int)hue << 16)+((int)saturation << 8)+(int)intensity;
    }
}
