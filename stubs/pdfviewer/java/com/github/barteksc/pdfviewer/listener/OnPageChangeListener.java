/*
 * Stand-in for the PDF viewer library's page listener (the library needs Android-native pdfium,
 * which cannot load here). See PDFView.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
