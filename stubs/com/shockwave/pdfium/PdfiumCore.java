/*
 * Stand-in for the native PDF core of com.github.mhiew:pdfium-android, whose Android-only native
 * library can't load on the JVM that Robolectric runs. The renderer is not rebuilt: documents are
 * opened with Apache PDFBox, which gives the real page count and page sizes and draws the pages;
 * metadata, the table of contents and links come back empty. Only the members that the viewer
 * calls are here; the library's own PdfDocument and util classes are kept.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfiumCore {

    private final Map<Long, PDDocument> documents = new HashMap<>();
    private long lastDocument;

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The stream is not closed: the descriptor stays the document's until closeDocument.
        PdfDocument document = newDocument(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        PDDocument pdf = Loader.loadPDF(data, password);
        PdfDocument document = new PdfDocument();
        synchronized (documents) {
            document.mNativeDocPtr = ++lastDocument;
            documents.put(document.mNativeDocPtr, pdf);
        }
        return document;
    }

    private PDDocument pdf(PdfDocument document) {
        synchronized (documents) {
            return documents.get(document.mNativeDocPtr);
        }
    }

    public int getPageCount(PdfDocument document) {
        return pdf(document).getNumberOfPages();
    }

    public long openPage(PdfDocument document, int pageIndex) {
        document.mNativePagesPtr.put(pageIndex, (long) pageIndex);
        return pageIndex;
    }

    private PDRectangle box(PdfDocument document, int pageIndex) {
        return pdf(document).getPage(pageIndex).getCropBox();
    }

    /** The page's size in points. */
    public Size getPageSize(PdfDocument document, int pageIndex) {
        PDRectangle box = box(document, pageIndex);
        return new Size(Math.round(box.getWidth()), Math.round(box.getHeight()));
    }

    /**
     * Draws the page, scaled to drawSizeX by drawSizeY and moved by startX, startY, into the bitmap.
     * The viewer renders on its own thread and may close the document meanwhile, or have let it go
     * (null): a render and a close take turns, and a page of a closed document is not drawn.
     */
    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        synchronized (documents) {
            PDDocument pdf = document == null ? null : documents.get(document.mNativeDocPtr);
            if (pdf == null) {
                return;
            }
            PDRectangle box = pdf.getPage(pageIndex).getCropBox();
            Graphics2D graphics = image.createGraphics();
            // PDFBox clears the page with the graphics' background, which is black unless set.
            graphics.setBackground(java.awt.Color.WHITE);
            graphics.translate(startX, startY);
            try {
                new PDFRenderer(pdf).renderPageToGraphics(pageIndex, graphics,
                        drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                graphics.dispose();
            }
        }
        bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    public void closeDocument(PdfDocument document) {
        try {
            synchronized (documents) {
                documents.remove(document.mNativeDocPtr).close();
            }
            if (document.parcelFileDescriptor != null) {
                document.parcelFileDescriptor.close();
            }
        } catch (IOException ignored) {
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument document, int pageIndex) {
        return new ArrayList<>();
    }

    /** Maps a rectangle in page coordinates (points, origin at the bottom left) to the device. */
    public RectF mapRectToDevice(PdfDocument document, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        PDRectangle box = box(document, pageIndex);
        float scaleX = sizeX / box.getWidth();
        float scaleY = sizeY / box.getHeight();
        return new RectF(startX + (coords.left - box.getLowerLeftX()) * scaleX,
                startY + (box.getUpperRightY() - coords.top) * scaleY,
                startX + (coords.right - box.getLowerLeftX()) * scaleX,
                startY + (box.getUpperRightY() - coords.bottom) * scaleY);
    }
}
