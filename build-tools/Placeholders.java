import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Writes the placeholder art the build packs (git keeps no binary files): each missing image is one
 * solid shape in a colour of its own, with a word where it is a button. The build runs it before
 * aapt: java Placeholders.java <assets dir> <res dir>
 */
public class Placeholders {

    static final int RECT = 0, OVAL = 1, ROUND = 2, TRIANGLE = 3, BOX = 4;

    static void image(File file, int w, int h, Color bg, int shape, String word, Color fg) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(bg);
        if (shape == OVAL) {
            g.fillOval(0, 0, w, h);
        } else if (shape == ROUND) {
            g.fillRoundRect(0, 0, w, h, h / 3, h / 3);
        } else if (shape == TRIANGLE) {
            g.fillPolygon(new int[]{w / 2, w, 0}, new int[]{0, h, h}, 3);
        } else {
            g.fillRect(0, 0, w, h);
        }
        if (shape == BOX) {
            g.setColor(new Color(0x333333));
            g.setStroke(new BasicStroke(4));
            g.drawRect(2, 2, w - 4, h - 4);
        }
        if (word != null) {
            g.setColor(fg);
            Font font;
            int size = h * 6 / 10;
            do {
                font = new Font(Font.SANS_SERIF, Font.BOLD, size--);
            } while (g.getFontMetrics(font).stringWidth(word) > w * 9 / 10);
            g.setFont(font);
            FontMetrics m = g.getFontMetrics();
            g.drawString(word, (w - m.stringWidth(word)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    public static void main(String[] args) throws Exception {
        File assets = new File(args[0], "Solmelin");
        File drawable = new File(args[1], "drawable");
        Color black = Color.BLACK, white = Color.WHITE;
        // web view bars and buttons
        image(new File(assets, "bg_checkbox.png"), 64, 64, new Color(0x3C3C3C), RECT, null, null);
        image(new File(assets, "bt_close.png"), 60, 60, new Color(0xD32F2F), OVAL, "X", white);
        image(new File(assets, "bt_check_off.png"), 60, 50, white, BOX, null, null);
        image(new File(assets, "bt_check_on.png"), 60, 50, new Color(0x2E7D32), ROUND, "V", white);
        image(new File(assets, "bt_arrow.png"), 60, 70, new Color(0x1565C0), ROUND, "<", white);
        // permission pages (tinted, so only the shape counts)
        image(new File(assets, "ic_location_black.png"), 96, 96, black, TRIANGLE, null, null);
        image(new File(assets, "ic_folder_black.png"), 96, 96, black, RECT, null, null);
        image(new File(assets, "ic_sms_black.png"), 96, 96, black, ROUND, null, null);
        image(new File(assets, "ic_contacts_black.png"), 96, 96, black, OVAL, null, null);
        image(new File(assets, "ic_mic_black.png"), 48, 96, black, ROUND, null, null);
        image(new File(assets, "ic_phone_black.png"), 60, 96, black, RECT, null, null);
        image(new File(assets, "ic_camera_black.png"), 96, 72, black, ROUND, null, null);
        // linking and share buttons
        image(new File(assets, "btn_facebook.png"), 160, 160, new Color(0x3B5998), ROUND, "Facebook", white);
        image(new File(assets, "btn_kakaotalk.png"), 160, 160, new Color(0xFEE500), ROUND, "Kakao", new Color(0x3C1E1E));
        image(new File(assets, "btn_navercafe.png"), 160, 160, new Color(0x03C75A), ROUND, "Cafe", white);
        image(new File(assets, "btn_googleplus.png"), 160, 160, new Color(0xDB4437), ROUND, "Google", white);
        image(new File(assets, "btn_guest.png"), 160, 160, new Color(0x616161), ROUND, "Guest", white);
        // the app icon and the notification's small icon
        image(new File(drawable, "icon.png"), 96, 96, new Color(0xF57C00), ROUND, "F", white);
        image(new File(drawable, "icon_silhouette.png"), 48, 48, white, OVAL, null, null);
    }
}
