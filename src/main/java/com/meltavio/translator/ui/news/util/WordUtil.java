/*
 * Extracts plain text and page-like counts from office files, plain text and PDF, choosing a
 * reader by the file-name suffix. readFile sends each supported suffix to its text reader and
 * strips whitespace from the result. readFileLine sends the suffix to a counter, which returns
 * slides, sheets, stored page counts or, for text, an estimate at 800 characters per page. The
 * readers catch their failures and fall back to "" or 0, so a bad file usually yields empty text
 * rather than an error. getLineDocx2 estimates pages from a character count alone.
 */
package com.meltavio.translator.ui.news.util;

import android.text.TextUtils;
import android.util.Log;

import com.itextpdf.text.pdf.PdfReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xslf.extractor.XSLFPowerPointExtractor;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.XmlException;

public class WordUtil {

    /**
     * Has no case for pdf, which readFileLine does count, so a PDF or any unknown suffix gives "".
     */
    public static String readFile(String path) {

        String res = "";
        // Lowercasing lets names such as REPORT.DOCX match the cases.
        String suffix = getFileSuffix(path).toLowerCase();

        switch (suffix) {
            case "doc":
                res = readWordDoc(path);
                break;
            case "docx":
                res = readWordDocx(path);
                break;
            case "xls":
                res = readExcelXls(path);
                break;
            case "xlsx":
                res = readExcelXlsx(path);
                break;
            case "txt":
                res = readTxt(path);
                break;
            case "ppt":
                res = readPPT(path);
                break;
            case "pptx":
                res = readPPTX(path);
                break;
        }

        if (TextUtils.isEmpty(res)) {
            return res;
        }
        // Removes even the spaces between words, so "Hello world" becomes "Helloworld".
        return removeSpace(res);
    }


    /**
     * 读Doc
     */
    public static String readWordDoc(String filePath) {
        try {
            FileInputStream in = new FileInputStream(filePath);
            POIFSFileSystem pfs = new POIFSFileSystem(in);
            HWPFDocument hwpfDocument = new HWPFDocument(pfs);
            return hwpfDocument.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable file has no text.
            return "";
        }
    }

    /**
     * 读Docx
     */
    public static String readWordDocx(String filePath) {
        try {
            InputStream is = new FileInputStream(filePath);
            XWPFDocument doc = new XWPFDocument(is);
            XWPFWordExtractor extractor = new XWPFWordExtractor(doc);
            return extractor.getText();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("fuck", "" + e.getMessage());
            return "";
        }
    }

    /**
     * 读Xls
     */
    public static String readExcelXls(String path) {
        String textall = "";
        try {
            // HSSF reads the older binary .xls format; .xlsx goes through XSSF in readExcelXlsx.
            HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(path));
            HSSFSheet sheet = workbook.getSheetAt(0);
            int maxRow = sheet.getLastRowNum();
            Log.e("fuck", "maxRow" + maxRow);

            workbook.getCreationHelper().createFormulaEvaluator();

            // getLastRowNum is a 0-based index, hence <=. getLastCellNum is one past the last
            // cell, hence <. Blank rows are skipped, only the first sheet is read, and cells are
            // joined with no separator; a missing cell counts as blank ("").
            for (int row = 0; row <= maxRow; row++) {

                if (sheet.getRow(row) != null) {//null的时候为空白行

                    short maxRol = sheet.getRow(row).getLastCellNum();

                    for (int rol = 0; rol < maxRol; rol++) {
                        // Each cell is converted to a String by concatenation, so values run
                        // together, for example "ab" and "cd" become "abcd".
                        textall += sheet.getRow(row).getCell(rol, Row.CREATE_NULL_AS_BLANK);
                    }

                }

            }

            Log.e("fuck", textall.length() + "ccc" + textall);
            return textall;

        } catch (Exception e) {
            // On failure this returns whatever text was gathered before the exception.
            System.out.println("proper exception 。。。");
        }
        return textall;
    }

    /**
     * 读Xlsx
     */
    public static String readExcelXlsx(String path) {
        String textall = "";
        try {
            // Reads only the first sheet and walks it the same way as readExcelXls.
            XSSFSheet sheet = new XSSFWorkbook(new FileInputStream(path)).getSheetAt(0);

            int maxRow = sheet.getLastRowNum();
            Log.e("fuck", "maxRow" + maxRow);

            for (int row = 0; row <= maxRow; row++) {

                if (sheet.getRow(row) != null) {//null的时候为空白行

                    short maxRol = sheet.getRow(row).getLastCellNum();//最后一个单元格

                    for (int rol = 0; rol < maxRol; rol++) {
                        textall += sheet.getRow(row).getCell(rol, Row.CREATE_NULL_AS_BLANK);
                    }

                }

            }

            Log.e("fuck", textall.length() + "ccc" + textall);
            return textall;

        } catch (Exception e) {
            Log.e("fuck", "" + e.getMessage());
            System.out.println("");
        }
        // On failure this also returns the partial text gathered so far.
        return textall;
    }

    /**
     * 读Txt
     */
    public static String readTxt(String path) {

        File file = new File(path);
        String content = "";
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);

            // Decodes as GB2312 whatever the file's real encoding. Every line, the last included,
            // gets a "\n", which removeSpace later strips.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "GB2312");

            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content += line + "\n";
            }
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // On error this returns the lines read before the failure.
        return content;
    }


    /**
     * 读PPT
     */
    private static String readPPT(String path) {
        try {
            String context = "";
            InputStream inputStream = new FileInputStream(new File(path));
            SlideShow ss = new SlideShow(new HSLFSlideShow(inputStream));
            Slide[] slides = ss.getSlides();
            for (int i = 0; i < slides.length; i++) {
                TextRun[] runs = slides[i].getTextRuns();
                for (int j = 0; j < runs.length; j++) {
                    context += runs[j].getText();
                }
            }
            return context;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 读PPTX
     */
    public static String readPPTX(String path) {
        File file = new File(path);
        try {
            OPCPackage opcPackage = POIXMLDocument.openPackage(path);
            XSLFPowerPointExtractor extractor = new XSLFPowerPointExtractor(opcPackage);
            String text = extractor.getText();
            // Read only: the package lets go of the file without writing to it.
            opcPackage.revert();
            return text;
        } catch (XmlException e) {
            e.printStackTrace();
        } catch (OpenXML4JException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the file the same way as readTxt, then pages = ceil(chars / 800), where each line's
     * "\n" counts as a character. For example, 1601 characters gives 2.00125, which rounds up to
     * 3; an empty or unreadable file gives 0.
     */
    public static int getLineTxt(String path) {
        File file = new File(path);
        String content = "";
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "GB2312");

            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content += line + "\n";
            }
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        double ccc = content.length() / 800.0;

        int ceil = (int) Math.ceil(ccc);
        return ceil;


    }

    //去除空格
    public static String removeSpace(String str) {
        // Only these four characters are dropped; any other whitespace, such as a non-breaking
        // space, stays.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != ' ' && str.charAt(i) != '\n' && str.charAt(i) != '\t' && str.charAt(i) != '\r') {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }


    /**
     * 获取文件后缀名
     */
    public static String getFileSuffix(String fileName) {
        // Taken from the file name only; a name without '.' has no suffix ("").
        String name = new File(fileName).getName();
        // For example, report.v2.DOCX gives DOCX, and callers lowercase it.
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
    }


    /**
     * 页数
     */
    public static int getLineXls(String path) {
        // Counts sheets, not rows or printed pages.
        try {
            HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(path));
            int numberOfSheets = workbook.getNumberOfSheets();
            return numberOfSheets;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 页数
     */
    public static int getLineXlsx(String path) {

        try {
            XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(path));
            // The xlsx counterpart of getLineXls: it likewise returns the number of sheets.
            int numberOfSheets = workbook.getNumberOfSheets();
            return numberOfSheets;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 页数
     */
    public static int getLineDoc(String path) {

        try {
            FileInputStream in = new FileInputStream(path);
            POIFSFileSystem pfs = new POIFSFileSystem(in);
            HWPFDocument hwpfDocument = new HWPFDocument(pfs);
            // Returns the page count stored in the document's summary information; it does not lay
            // out the text.
            int pageCount = hwpfDocument.getSummaryInformation().getPageCount();
            return pageCount;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 页数
     */
    public static int getLineDocx(String path) {

        try {
            XWPFDocument docxx = new XWPFDocument(POIXMLDocument.openPackage(path));
            // Takes the pages value from the document's extended properties rather than laying out
            // the document.
            int pages = docxx.getProperties().getExtendedProperties().getUnderlyingProperties().getPages();
            return pages;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 页数
     */
    public static int getLinePPT(String path) {

        try {

            InputStream is = new FileInputStream(path);
            SlideShow ppt = new SlideShow(new HSLFSlideShow(is));
            // For PPT, the slide count stands in for pages.
            int pages = ppt.getSlides().length;
            return pages;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 页数
     */
    public static int getLinePPTX(String path) {
        try {
            InputStream is = new FileInputStream(path);
            XMLSlideShow pptx = new XMLSlideShow(is);
            int pages = pptx.getSlides().length;  // total slides count
            return pages;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 页数
     */
    public static int getLinePDF(String path) {
        try {
            // Opens the PDF to read its page count; any failure gives 0.
            PdfReader reader = new PdfReader(new FileInputStream(path));
            int pagenumber = reader.getNumberOfPages();//获得总页数
            return pagenumber;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 页数
     */
    public static int readFileLine(String path) {

        int res = 0;
        String suffix = getFileSuffix(path).toLowerCase();

        // Unknown suffixes give 0.
        switch (suffix) {
            case "doc":
                res = getLineDoc(path);
                break;
            case "docx":
                res = getLineDocx(path);
                break;
            case "xls":
                res = getLineXls(path);
                break;
            case "xlsx":
                res = getLineXlsx(path);
                break;
            case "txt":
                res = getLineTxt(path);
                break;
            case "ppt":
                res = getLinePPT(path);
                break;
            case "pptx":
                res = getLinePPTX(path);
                break;
            case "pdf":
                res = getLinePDF(path);
                break;
        }

        return res;
    }

    /**
     * Estimates pages as ceil(length / 1500). For example, 1500 gives 1, 1501 gives 2 and 0 gives
     * 0.
     */
    public static int getLineDocx2(int length) {
        double ccc = length / 1500.0;

        int ceil = (int) Math.ceil(ccc);
        return ceil;
    }


}
