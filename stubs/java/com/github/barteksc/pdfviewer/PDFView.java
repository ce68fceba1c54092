// Stand-in for barteksc android-pdf-viewer PDFView: opens a PDF file with android.graphics.pdf.PdfRenderer and
// shows its pages as a vertical scrolling list of bitmaps (blank numbered pages where PdfRenderer is missing);
// reports the page in view and the page count.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends ScrollView {
    private final LinearLayout pages;
    private OnPageChangeListener pageListener;
    private int pageCount, currentPage = -1;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Always an empty Meta in this stub. The library fills it from the loaded document.
     */
    public PdfDocument.Meta getDocumentMeta() {
        return new PdfDocument.Meta();
    }

    /**
     * Always empty here. The library returns the document's bookmark tree.
     */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return new ArrayList<>();
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getBottom() > t + getHeight() / 2) {
                showPage(i);
                break;
            }
        }
    }

    private void showPage(int page) {
        if (page != currentPage) {
            currentPage = page;
            if (pageListener != null) pageListener.onPageChanged(page, pageCount);
        }
    }

    private static int countPages(File file) {
        try {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Type\\s*/Page[^s]").matcher(text);
            int n = 0;
            while (m.find()) n++;
            return n;
        } catch (Exception e) {
            return 0;
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }
        public Configurator onPageChange(OnPageChangeListener l) { onPageChange = l; return this; }
        public Configurator onLoad(OnLoadCompleteListener l) { onLoad = l; return this; }
        /**
         * The flag is ignored here. In the library it turns on drawing of annotations and form
         * fields.
         */
        public Configurator enableAnnotationRendering(boolean enable) { return this; }

        /**
         * Loads and renders every page synchronously on the calling thread and calls loadComplete
         * before returning. The library decodes in the background with Pdfium and reports failures
         * to its onError listener instead of showing blank pages.
         */
        public void load() {
            pages.removeAllViews();
            pageListener = onPageChange;
            currentPage = -1;
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                pageCount = renderer.getPageCount();
                for (int i = 0; i < pageCount; i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView view = new ImageView(getContext());
                        view.setAdjustViewBounds(true);
                        view.setImageBitmap(bitmap);
                        pages.addView(view);
                    }
                }
            } catch (Exception | LinkageError e) {
                // No PdfRenderer here (e.g. a JVM host): count the pages and show blank numbered pages.
                Log.w("PDFView", "cannot render " + file + ": " + e);
                pageCount = countPages(file);
                if (pageCount == 0) return;
                pages.removeAllViews();
                for (int i = 0; i < pageCount; i++) {
                    TextView view = new TextView(getContext());
                    view.setBackgroundColor(Color.WHITE);
                    view.setText(file.getName() + "  " + (i + 1) + "/" + pageCount);
                    view.setPadding(24, 24, 24, 24);
                    view.setHeight(width * 842 / 595);
                    pages.addView(view);
                }
            }
            if (onLoad != null) onLoad.loadComplete(pageCount);
            final int page = Math.min(defaultPage, Math.max(0, pageCount - 1));
            post(new Runnable() {
                @Override
                public void run() {
                    if (page < pages.getChildCount()) scrollTo(0, pages.getChildAt(page).getTop());
                }
            });
            showPage(page);
        }
    }
}
