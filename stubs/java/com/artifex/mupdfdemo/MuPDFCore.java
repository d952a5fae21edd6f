/**
 * Stand-in for MuPDF's MuPDFCore (the native PDF renderer is not served here): reads a PDF
 * file's page count and draws each page as a plain white page showing its number.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {

    /** A page object; "/Type /Pages" is the page tree, not a page. */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?!s)");

    private final int pageCount;

    /**
     * Opens the PDF file at the path and counts its pages.
     *
     * @throws IOException when the file cannot be read
     */
    public MuPDFCore(String path) throws IOException {
        byte[] bytes = readFile(new File(path));
        Matcher matcher = PAGE_OBJECT.matcher(new String(bytes, Charset.forName("ISO-8859-1")));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        pageCount = count;
    }

    public int countPages() {
        return pageCount;
    }

    /**
     * A white page of the given size with its number, counted from 1, in the middle.
     *
     * @param page the page, counted from 0
     */
    public Bitmap drawPage(int page, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(width, height) / 4f);
        float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(String.valueOf(page + 1), width / 2f, baseline, paint);
        return bitmap;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } finally {
            in.close();
        }
    }
}
