/*
 * Image filter that makes pixels of the exact cyan colour fully transparent and every other pixel
 * opaque. When the app's useWorkaround is set, each pixel's low byte indexes the app's realRGB
 * table to get its colour.
 */
import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.RGBImageFilter;

class TransparentFilter extends RGBImageFilter
{
    private static final Color m_color = new Color (250, 250, 250);
    private static final DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault ();
    private static final int m_rgb = m_color.getRGB ();
    private gdraw m_applet;
   private int inside_count = 0;

   public
  TransparentFilter(gdraw applet)
  {
     m_applet = applet;
     // Lets RGBImageFilter filter an indexed image's colour table once instead of each pixel.
     canFilterIndexColorModel = true;
  }

  private int shiftedAlpha = 0xFF << 24;
  private int cyanrgb = Color.cyan.getRGB() & ~shiftedAlpha;

  public int
  filterRGB(int x, int y, int rgb)
  {
     int rgb2;
     if (m_applet.useWorkaround)
     {
	rgb2 = m_applet.realRGB[rgb&0xFF];
     }
     else
     {
	rgb2 = rgb&0x00FFFFFF;
     }
     // Alpha stays 0 only for cyan. Example: 0xFF00FFFF becomes 0x0000FFFF, while 0xFFFF0000 stays
     // 0xFFFF0000.
     if (rgb2 != cyanrgb)
     {
	rgb2 |= shiftedAlpha;
     }
     return rgb2;
  }
}
