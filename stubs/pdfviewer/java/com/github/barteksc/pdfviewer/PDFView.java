/*
 * Stand-in for the PDF viewer library's view: the served library renders through Android-native
 * pdfium, which cannot load on this JVM. This one opens the document from a file or an asset,
 * counts its pages from the PDF's page objects and reports the page shown; it draws nothing.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(() -> getContext().getAssets().open(assetName));
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> new FileInputStream(file));
    }

    interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private int[] pages;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;

        Configurator(Source source) {
            this.source = source;
        }

        public Configurator pages(int... pageNumbers) {
            this.pages = pageNumbers;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * Counts pages and calls the page listener at once, on the calling thread, and throws when
         * the document cannot be opened; the library instead decodes in the background and hands
         * failures to an error listener.
         */
        public void load() {
            int pageCount;
            try (InputStream in = source.open()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                Matcher matcher = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                pageCount = 0;
                while (matcher.find()) {
                    pageCount++;
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot open the PDF document", e);
            }
            if (pages != null) {
                pageCount = pages.length;
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(Math.min(defaultPage, Math.max(pageCount - 1, 0)), pageCount);
            }
        }
    }
}
