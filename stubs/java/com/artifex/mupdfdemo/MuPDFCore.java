// Stand-in for MuPDF's MuPDFCore: opens a PDF (file or bytes) with android.graphics.pdf.PdfRenderer, counts and
// renders its pages.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;

public class MuPDFCore {
    private final ParcelFileDescriptor fd;
    private final PdfRenderer renderer;

    public MuPDFCore(Context context, String path) throws Exception {
        fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        renderer = new PdfRenderer(fd);
    }

    /**
     * The buffer is written to a file in the cache directory and opened from there, where MuPDF
     * opens it in memory.
     */
    public MuPDFCore(Context context, byte[] buffer) throws Exception {
        File tmp = File.createTempFile("mupdf", ".pdf", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(buffer);
        }
        fd = ParcelFileDescriptor.open(tmp, ParcelFileDescriptor.MODE_READ_ONLY);
        renderer = new PdfRenderer(fd);
    }

    public int countPages() {
        return renderer.getPageCount();
    }

    /** Page as a bitmap width pixels wide. */
    public synchronized Bitmap drawPage(int index, int width) {
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())),
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    public void onDestroy() {
        try {
            renderer.close();
            fd.close();
        } catch (Exception ignored) {
        }
    }
}
