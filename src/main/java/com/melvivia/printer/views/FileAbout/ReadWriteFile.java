/*
 * Stores label data as a single Java-serialized String and reads it back. Lists go through Gson
 * and JSON objects through org.json on top of an ObjectOutputStream. Every reader opens the file
 * with openStringInput, which rejects any class descriptor, so only String records written by
 * saveFileToSD or saveStringToFile load successfully. The remaining static helpers are plain file
 * utilities: listing a directory as full paths, reading text files, assets and PDF text, making
 * random names, and copying, moving or recursively deleting directories.
 */
package com.melvivia.printer.views.FileAbout;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadWriteFile {

    //保存list
    public static boolean saveFileToSD(String filepath, String filename, List<HashMap<String, String>> labellist) throws Exception {
        //打开目录
        File filedri = new File(filepath);
        // Creates any missing directories so the file can be opened; if creation fails, the
        // FileOutputStream below throws FileNotFoundException.
        if (!filedri.exists()) {
            filedri.mkdirs();
        }
        // The path is the directory's string form plus "/" plus the name, and an existing file
        // there is overwritten.
        File file = new File(filedri + "/" + filename);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);

        //将对象用字符串储存
        String labelJson;

        //转化为JSON
        Gson gson = new Gson();
        // The list is stored as one JSON string rather than as serialized HashMaps, so
        // readFromSDList can read it through openStringInput, which accepts no classes; for
        // example, [{"name":"a"}] becomes the single string [{"name":"a"}].
        labelJson = gson.toJson(labellist);
        Log.e("save list json", "");

        // A String is written as a string record with no class descriptor, which is the only kind
        // of record openStringInput lets through.
        outputStream.writeObject(labelJson);
        outputStream.flush();
        // Closing the object stream also closes the FileOutputStream underneath it.
        outputStream.close();

        Log.e("路径", "saveFileToSD: " + filepath);
        // Returns true whenever it gets this far; every failure reaches the caller as an exception
        // instead of false.
        return true;
    }

    //保存String（JSON）
    public static boolean saveStringToFile(String filepath, String filename, String labellist) throws Exception {
        // Writes only when external storage is mounted, whatever directory filepath names;
        // otherwise it logs and returns false without touching the file.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            //打开目录
            File filedri = new File(filepath);
            if (!filedri.exists()) {
                filedri.mkdirs();
            }
            File file = new File(filedri + "/" + filename);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);

            // Uses the same single-String format as saveFileToSD, so readFromSDString and
            // readFromSDJSON can read this file back.
            outputStream.writeObject(labellist);

            outputStream.flush();
            outputStream.close();
            return true;
        } else {
            // SD卡不可用
            Log.e("saveFileToSD: ", "No SDCard or SDCard can't read and write");
            return false;
        }
    }

    //读取String
    public static String readFromSDString(String filepath) throws IOException, ClassNotFoundException {

        File file = new File(filepath);
        // A missing file yields null rather than an exception, so callers must check for null;
        // every other failure, including a non-String record, is thrown.
        if(!file.exists()){
            Log.e("readFromSDString: ", filepath + "file is not exists");
            return null;
        }
        String filetext;
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream objectInputStream = openStringInput(fis)) {
            // Any stored object other than a String fails earlier, in resolveClass, with
            // InvalidClassException, so this cast only sees Strings or null.
            filetext = (String) objectInputStream.readObject();
        }
        return filetext;
    }

    /**
     * Returns true when the path exists, whether it is a file or a directory; a null path makes
     * File throw NullPointerException, which is caught and returns false.
     */
    public static boolean fileIsExists(String strFile) {
        try {
            File f=new File(strFile);
            if(!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }
    //读取list
    public static List<HashMap<String, String>> readFromSDList(String filepath) throws IOException, ClassNotFoundException {

        // There is no existence check here, so a missing file throws FileNotFoundException.
        File file = new File(filepath);
        String labelJson;
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream objectInputStream = openStringInput(fis)) {
            labelJson = (String) objectInputStream.readObject();
        }
        //json转回列表
        List<HashMap<String, String>> labellist;
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
        // HashMaps of Strings instead of raw maps.
        Type type = new TypeToken<List<HashMap<String, String>>>() {
        }.getType();
        Gson gson = new Gson();
        labellist = gson.fromJson(labelJson, type);
        return labellist;
    }
    //读取json
    public static JSONObject readFromSDJSON(String filepath) throws IOException, ClassNotFoundException, JSONException {
        File file = new File(filepath);
        String labelJson;
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream objectInputStream = openStringInput(fis)) {
            labelJson = (String) objectInputStream.readObject();
        }

        // The stored text must be a JSON object; a file in the list format, which starts with "[",
        // makes JSONObject throw JSONException.
        return new JSONObject(labelJson);
    }

    //标签文件只保存String对象，不解析其他类
    private static ObjectInputStream openStringInput(InputStream in) throws IOException {
        // ObjectInputStream calls resolveClass for every class descriptor, including those of
        // arrays and ordinary objects, so any record other than a String or null fails with
        // InvalidClassException.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                throw new InvalidClassException(desc.getName(), "Unexpected class in label file");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in label file");
            }
        };
    }

    /**
     * Returns fpath + "/" + name for every entry, directories included, in the order File.list
     * gives them; it creates fpath if it is missing.
     */
    public static ArrayList<String> findLabelFile(String fpath) {
        ArrayList<String> feLabelName = new ArrayList<>();
        File filedri = new File(fpath);
        if (!filedri.exists()) {
            filedri.mkdirs();
        }
        String[] fileNames = filedri.list();
        // File.list returns null when the path cannot be listed, and both that case and an empty
        // folder leave the result empty.
        if (fileNames == null || fileNames.length == 0) {//如果文件夹为空,就不执行
        } else {
            for (int i = 0; i < fileNames.length; i++) {
                feLabelName.add(fpath + "/" + fileNames[i]);
            }
        }

        return feLabelName;
    }

    public static String ReadTxtFile(String strFilePath) {
        // Returns "" when the file is missing, and only the lines read so far if reading fails
        // partway.
        String content = ""; //文件内容字符串
        //打开文件
        File file = new File(strFilePath);
        try {
            InputStream instream = new FileInputStream(file);
            // No charset is given, so the platform default decodes the bytes.
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            //分行读取
            while ((line = buffreader.readLine()) != null) {
                // Each line, the last one included, gets "\n", so "a\r\nb" comes back as "a\nb\n".
                content += line + "\n";


            }
            instream.close();//关闭输入流
        } catch (java.io.FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }
        Log.e("TestFile", content);
        //尝试json转回列表
        List<HashMap<String, String>> labellist;
        Type type = new TypeToken<List<HashMap<String, String>>>() {
        }.getType();
        Gson gson = new Gson();
        // The parsed list is kept nowhere; this only logs when the content is not a JSON list, and
        // the raw content is returned either way.
        try {
            labellist = gson.fromJson(content, type);
        } catch (JsonSyntaxException e) {
            Log.d("TestFile", "not a JSON list");
        }
        return content;
    }

    /**
     * Returns null when the asset cannot be opened or read.
     */
    public static String readAssets(Context context, String fileName) {
        String assetString = null;

        try {
            InputStream is = context.getAssets().open(fileName);
            assetString = getString(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assetString;
    }

    /**
     * Every line, including the last, gets "\n", so "a\r\nb" comes back as "a\nb\n". The stream is
     * not closed here; readAssets closes it.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch does not fire in
            // practice.
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Gives 32 hex characters: a random UUID with its four hyphens removed.
     */
    public static String getRandomFileName() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replaceAll("-", "");
    }

    /**
     * Empties the directory depth-first before deleting it, because File.delete removes only empty
     * directories; a null, missing or non-directory argument does nothing.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;

        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递归的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    public static void moveData(File source, File target) {
        // On API 26 and above it always copies and leaves the source in place. Below that it
        // renames when the target is missing and copies into the target, merging with what is
        // there, when it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 进行文件的复制操作
            copyDir(source,target);
        } else {
            if (target.exists()) {
                copyDir(source, target);
            } else {
                source.renameTo(target);
            }
        }
    }

    /***
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Returns false for a missing, non-regular or unreadable source and for any exception;
        // newPath is overwritten, and its parent directory must already exist.
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);

            if (!oldfile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldfile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldfile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }


            try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                 FileOutputStream fs = new FileOutputStream(newPath)) {
                // Copies in 1 KB chunks and writes only the count that read returned, so the last
                // partial chunk comes out at its true length.
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /***
     * 复制整个文件夹内容
     *
     * @param oldSourcePath File 原文件路径 如：c:/fqf
     * @param newTargetPath File 复制后路径 如：f:/fqf/ff
     */
    public static void copyDir(File oldSourcePath, File newTargetPath) {
        // Null arguments do nothing. It creates the target and recurses into subdirectories; a
        // file that fails to copy is only logged by copyFile, and copying goes on.
        if (oldSourcePath != null && newTargetPath != null) {
            //如果文件夹不存在，则建立新文件夹
            if (!(newTargetPath.exists())) {
                newTargetPath.mkdirs();
            }
            String oldPath = oldSourcePath.getPath();
            String newPath = newTargetPath.getPath();
            String[] file = oldSourcePath.list();
            File temp = null;
            if (file != null) {
                for (String value : file) {
                    // Source and destination children keep the same name, joined with the platform
                    // separator.
                    temp = new File(oldPath + File.separator + value);
                    File newFile = new File(newPath + File.separator + value);

                    if (temp.isDirectory()) {  //如果是子文件夹
                        copyDir(temp, newFile);
                    } else {
                        copyFile(temp.getPath(), newFile.getPath());
                    }
                }
            }
        }
    }

    /**
     * Concatenates the text of every page with no separator between pages; on IOException it
     * returns "" or the pages read so far.
     */
    public static String readPdfContent(String pdfPath) {
        String line = "";
        try {
            PdfReader reader = new PdfReader(pdfPath);  //实例化PdfReader对象
            //使用PdfTextExtractor类提取内容
            PdfDocument pdfDocument = new PdfDocument(reader);
            int numberOfPages = pdfDocument.getNumberOfPages(); //获得总页码

            // PDF pages are numbered from 1, so the loop runs from 1 to numberOfPages inclusive.
            for (int i = 1; i < numberOfPages + 1; i++) {
                //获取第i页的内容(getTextFromPage就是用来检索传入页码的方法)
                line += PdfTextExtractor.getTextFromPage(pdfDocument.getPage(i));
            }
            pdfDocument.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

}
