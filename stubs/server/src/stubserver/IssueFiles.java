/*
 * Part of the stand-in for the app's content servers: builds an issue's files from issues.json, once,
 * in memory. css.zip holds data/css (the css the premium articles read), thumbnails.zip holds
 * <position>.jpg per page, and <position>.zip per page holds pdf.pdf (protected with the PDF password
 * the app derives in Page.getPassPdf) and, for a page with a gallery, images.json and images/; each
 * page zip is encrypted with the zip password the app derives in DataManager.getPassZip. A gallery
 * item keeps its fields from the data; a video link on this server gets the request's host, and a 360
 * item's frames are packed as <url360>/000.jpg and on.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;

final class IssueFiles {

    private final File data;
    private final Map<String, Map<String, byte[]>> built = new HashMap<>();

    IssueFiles(File data) {
        this.data = data;
    }

    static String zipPassword(String magazineId, int position) {
        return ContentServer.md5(String.format("zip_%03d-%sCN458", position, magazineId));
    }

    static String pdfPassword(String magazineId, int position) {
        return ContentServer.md5(String.format("page_%03d-%sCN457", position, magazineId));
    }

    /** The issue's files by name: css.zip, thumbnails.zip, thumbnails/<n>.jpg and <n>.zip. */
    synchronized Map<String, byte[]> get(Map<String, Object> issue, String host) throws Exception {
        String key = issue.get("id") + "@" + host;
        if (!built.containsKey(key))
            built.put(key, build(issue, host));
        return built.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, byte[]> build(Map<String, Object> issue, String host) throws Exception {
        String id = (String) issue.get("id");
        Map<String, byte[]> files = new LinkedHashMap<>(), thumbnails = new LinkedHashMap<>();
        List<Object> pages = (List<Object>) issue.get("pages");
        for (int k = 0; k < pages.size(); k++) {
            Map<String, Object> page = (Map<String, Object>) pages.get(k);
            int position = k + 1;
            Map<String, byte[]> entries = new LinkedHashMap<>();
            byte[][] pdf = pdf(issue, page, position);
            entries.put("pdf.pdf", pdf[0]);
            thumbnails.put(position + ".jpg", pdf[1]);
            files.put("thumbnails/" + position + ".jpg", pdf[1]);
            if (page.containsKey("gallery")) {
                List<Object> images = new ArrayList<>();
                for (Object o : (List<Object>) page.get("gallery")) {
                    Map<String, Object> g = (Map<String, Object>) o;
                    String name = "images/" + g.get("image");
                    entries.put(name, Files.readAllBytes(new File(data, "img/" + g.get("image")).toPath()));
                    Map<String, Object> item = ContentServer.map("title", "", "videoUrl", "", "audioUrl", "", "url360", "",
                            "is360", false, "filesNo", 0);
                    item.putAll(g);
                    item.put("image", name);
                    if (((String) item.get("videoUrl")).startsWith("/"))
                        item.put("videoUrl", "http://" + host + item.get("videoUrl"));
                    List<Object> frames = (List<Object>) item.remove("frames");
                    if (frames != null) {
                        for (int f = 0; f < frames.size(); f++)
                            entries.put(String.format("%s/%03d.jpg", item.get("url360"), f), jpg(new File(data, "img/" + frames.get(f))));
                        item.put("filesNo", frames.size());
                    }
                    images.add(item);
                }
                entries.put("images.json", Json.write(images).getBytes(StandardCharsets.UTF_8));
            }
            files.put(position + ".zip", zip(entries, zipPassword(id, position)));
        }
        files.put("thumbnails.zip", zip(thumbnails, null));
        files.put("css.zip", zip(css(), null));
        return files;
    }

    /** data/css/** by path relative to data/css. */
    Map<String, byte[]> css() throws IOException {
        Map<String, byte[]> css = new LinkedHashMap<>();
        Path root = new File(data, "css").toPath();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Object o : walk.filter(Files::isRegularFile).sorted().toArray()) {
                Path p = (Path) o;
                css.put(root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
            }
        }
        return css;
    }

    /** The page as a one-page PDF protected with the app's PDF password, and its thumbnail JPEG. */
    private static byte[][] pdf(Map<String, Object> issue, Map<String, Object> page, int position) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDPage p = new PDPage(new PDRectangle(420, 560));
            doc.addPage(p);
            try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
                cs.setNonStrokingColor(Color.decode((String) page.get("color")));
                cs.addRect(0, 0, 420, 560);
                cs.fill();
                cs.setNonStrokingColor(Color.WHITE);
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA_BOLD, 30);
                cs.newLineAtOffset(30, 480);
                cs.showText((String) page.get("section"));
                cs.setFont(PDType1Font.HELVETICA, 16);
                cs.newLineAtOffset(0, -36);
                cs.showText((String) page.get("text"));
                cs.newLineAtOffset(0, -400);
                cs.showText("Magazine " + issue.get("issueDate") + " - page " + position);
                cs.endText();
            }
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(new PDFRenderer(doc).renderImageWithDPI(0, 36), "jpg", jpg);
            String password = pdfPassword((String) issue.get("id"), position);
            StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            doc.protect(policy);
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            doc.save(pdf);
            return new byte[][] {pdf.toByteArray(), jpg.toByteArray()};
        }
    }

    /** The image file as a JPEG. */
    private static byte[] jpg(File image) throws IOException {
        BufferedImage png = ImageIO.read(image);
        BufferedImage rgb = new BufferedImage(png.getWidth(), png.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(png, 0, 0, null);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", jpg);
        return jpg.toByteArray();
    }

    /** A zip of the entries, encrypted (standard zip encryption) when password is not null. */
    private static byte[] zip(Map<String, byte[]> entries, String password) throws Exception {
        File file = File.createTempFile("stubserver", ".zip");
        file.delete();
        try {
            ZipFile zip = new ZipFile(file);
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipParameters params = new ZipParameters();
                params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                params.setFileNameInZip(e.getKey());
                params.setSourceExternalStream(true);
                if (password != null) {
                    params.setEncryptFiles(true);
                    params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                    params.setPassword(password);
                }
                zip.addStream(new ByteArrayInputStream(e.getValue()), params);
            }
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }
}
