/*
 * Shows a PDF in a PDFView, loaded either from the app's assets or from a file path taken from the
 * launching intent, limited to the given pages and opened at a given page. onCreate reads the
 * intent extras into fields and then picks the asset loader or the file loader. Both loaders
 * register this activity as the page-change listener. Each page change rewrites the window title
 * as the title extra followed by the current page and the page count.
 */
package com.cytario.elpasoinspectionrequest;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

public class PDFActivity extends AppCompatActivity implements OnPageChangeListener {
            /**
             * Intent extra names; the page and pages keys are the same strings that onCreate
             * reads.
             */
            public static final String CONSTANT_KEY_PDFNAME = "PDFFilePathFromAsset";
            public static final String CONSTANT_KEY_PAGE_DEFAULT = "PageNumber";
            public static final String CONSTANT_KEY_PAGES_ARRAY = "PagesArray";
            public static final String CONSTANT_KEY_EXTRA_TITLE = "extraTitle";

            PDFView pdfView;

            private String filePath;
            private String filePathAsset;
            int[] pages;
            /**
             * Overwritten in onCreate and again on every page change, so it holds the last page
             * the viewer reported.
             */
            int PDF_PAGENUMBER = 2;
            String actionBarColor;
            String actionBarTitle;

            private void displayPageFromAsset(String pathPDF, int pageNumber, int[] pages) {
                // The bar is tinted only when both color and title are set; Color.parseColor
                // throws IllegalArgumentException on a string it cannot parse.
                if (actionBarColor != null && actionBarTitle != null) {
                    ActionBar bar = getSupportActionBar();
                    bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
                }

                pdfView.fromAsset(pathPDF)
                        .pages(pages)
                        .defaultPage(pageNumber)
                        .onPageChange(this)
                        .load();
            }

            private void displayPageFromFilePath(String pathPDF, int pageNumber, int[] pages) {
                if ( actionBarColor != null && actionBarTitle != null) {
                    ActionBar bar = getSupportActionBar();
                    bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
                }
                File file = new File (pathPDF);

                pdfView.fromFile(file)
                        .pages(pages)
                        .defaultPage(pageNumber)
                        .onPageChange(this)
                        .load();
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_pdf);

                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(true);

                // The launching intent must carry extras, since each lookup calls getExtras()
                // directly; a missing int extra reads as 0.
                filePath = getIntent().getExtras().getString("filepath");
                filePathAsset = getIntent().getExtras().getString("filepathasset");
                PDF_PAGENUMBER = getIntent().getExtras().getInt("PageNumber");
                pages = getIntent().getIntArrayExtra("PagesArray");

                pdfView = (PDFView) findViewById(R.id.pdfView);
                // Read before loading starts because the display methods check actionBarTitle and
                // every page-change title is built from it.
                actionBarTitle = getIntent().getExtras().getString("titlePDF");

                // A file path takes precedence; the asset path is used only when no filepath extra
                // was given.
                if(filePath == null)
                    displayPageFromAsset(filePathAsset, PDF_PAGENUMBER, pages);
                else
                    displayPageFromFilePath(filePath, PDF_PAGENUMBER, pages);
            }

            @Override
            public boolean onCreateOptionsMenu(Menu menu) {
                getMenuInflater();
                return true;
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // Only the done action finishes the activity; every item, home included, is then
                // passed on to the superclass handler.
                if (item.getItemId() != android.R.id.home && item.getItemId() == R.id.action_done) {

                    finish();
                }

                return super.onOptionsItemSelected(item);
            }

            @Override
            public void onPageChanged(int page, int pageCount) {

                // Example: title "Permit", page 2 and pageCount 5 give "Permit 2 / 5".
                String title = String.format("%s %s / %s", actionBarTitle, page, pageCount);
                PDF_PAGENUMBER = page;

                setTitle(title);
            }
        }
