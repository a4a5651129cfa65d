package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

/**
 * Pictures for the seed data (banners, avatars, case photos, video covers): a plain PNG drawn
 * from the file name the first time it is asked for, so the seed needs no binary files.
 */
final class SeedImages {

    private SeedImages() {
    }

    static void write(String name, File target) throws IOException {
        int hash = name.hashCode();
        Color base = Color.getHSBColor(((hash >>> 8) & 0xff) / 255f, 0.35f, 0.9f);
        BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, 480, 320);
        g.setColor(base.darker());
        for (int i = 0; i < 4; i++) {
            int size = 60 + ((hash >>> (i * 6)) & 0x3f);
            g.fillOval(40 + i * 100, 160 - size / 2 + ((hash >>> (i * 3)) & 0x1f), size, size);
        }
        g.dispose();
        File tmp = new File(target.getParentFile(), target.getName() + "." + Store.randomHex(4) + ".tmp");
        ImageIO.write(image, "png", tmp);
        Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
