package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.pritatix.sdk.SocketHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;

/**
 * Static file helpers. Most paths resolve under the app's private "pritatixSdk" directory, which is
 * captured once when the class loads.
 */
public class FileUtil {

    private static String mPritatixPath;
    private static Context mContext;


    static {
        String currentApplicationName = "currentApplication";
        try {
            // Reflection on ActivityThread.currentApplication gets an Application context without
            // any caller passing one. If it fails, the error is only printed and mPritatixPath
            // stays null, so saveData and loadData then throw NullPointerException when they build
            // the folder File.
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod(currentApplicationName);
            currentApplication.setAccessible(true);
            Application app = (Application) currentApplication.invoke(null);
            mContext = app.getApplicationContext();
            // getFileStreamPath only resolves "pritatixSdk" inside the files directory. The folder
            // itself is created later, by saveData.
            mPritatixPath =
                mContext.getFileStreamPath(BaseConstantUtil.PRITATIX_FILE_PATH).getPath();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same target as the three-argument form. The file lands directly in mPritatixPath.
     */
    public static void saveData(String data, String fileName) throws IOException {
        saveData(data, "", fileName);
    }

    /**
     * Overwrites fileName in mPritatixPath using the platform default charset. userId plays no part
     * in the path. The mkdirs result is not checked, so a folder that can't be created surfaces as
     * FileNotFoundException from the stream.
     */
    public static void saveData(String data, String userId, String fileName) throws IOException {
        String folderPath = mPritatixPath;
        FileOutputStream fos = null;
        Writer writer = null;
        //创建一个文件夹
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        //初始化最终的文件对象
        File file = new File(folderPath, fileName);
        //初始化文件输出流
        fos = new FileOutputStream(file);
        writer = new OutputStreamWriter(fos);

        //写入数据
        try {
            writer.write(data);
        } finally {
            // Runs even when write throws. Closing the writer also flushes it and closes fos.
            writer.close();
        }

    }

    //向文件追加内容
    public static void addData(String filePath, String data) {
        // Appends with the default charset. Failures are only printed, so the caller cannot tell
        // whether anything was written.
        FileWriter fileWriter = null;
        try {
            //创建FileWriter类对象
            fileWriter = new FileWriter(filePath, true);
            //将数据写入到文件中
            fileWriter.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    //关闭流对象
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String loadData(String fileName) throws FileNotFoundException, IOException {
        return loadData("", fileName);
    }

    /**
     * Returns null when the folder or the file is missing, or when the content is empty, so an
     * empty file looks the same as a missing one. readLine strips line breaks, e.g. "a\nb" loads
     * as "ab".
     */
    public static String loadData(String userId, String fileName) throws FileNotFoundException, IOException {
        FileInputStream fis = null;
        BufferedReader br = null;
        String folderPath = mPritatixPath;
        StringBuilder sb = new StringBuilder("");
        try {
            //创建一个文件夹
            File folder = new File(folderPath);
            if (!folder.exists()) {
                return null;
            }
            //初始化最终的文件对象
            File file = new File(folderPath, "/" + fileName);
            if (!file.exists()) {
                return null;
            }
            //初始化FileInputStream
            fis = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fis));
            //读取数据
            String readData = new String();
            while ((readData = br.readLine()) != null) {
                sb.append(readData);
            }
            if ("".equals(sb.toString())) {
                return null;
            }
        } finally {
            if (br != null) {
                // Closing br also closes fis.
                br.close();
            }
        }
        return sb.toString();
    }

    /**
     * A file that is already missing counts as success. The result is false only when delete
     * fails.
     */
    public static boolean deleteFile(String filePath, String fileName) {
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            return true;
        }
        return file.delete();
    }

    //leiting路径方法

    public static void savePritatixData(String data, String fileName) throws IOException {
        // mPritatixPath goes into the userId slot, which saveData ignores, so this writes exactly
        // where saveData(data, fileName) does.
        saveData(data, mPritatixPath, fileName);
    }

    public static String loadPritatixData(String fileName) throws FileNotFoundException, IOException {
        return loadData(mPritatixPath, fileName);
    }

    public static void deletePritatixFile(String fileName) {
        File file = new File(mPritatixPath, fileName);
        if (file.exists()) {
            file.delete();
        }
    }
    public static void writeLine(File file, String line)
            throws FileNotFoundException, IOException {
        // Appends, creating the file if it is absent. Each line ends with the platform line
        // separator.
        FileOutputStream fos = new FileOutputStream(file, true);
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        try (BufferedWriter bufw = new BufferedWriter(osw)) {
            bufw.write(line);
            bufw.newLine();
            bufw.flush();
        }
    }

    /**
     * 复制文件
     *
     * @param from 原文件目录
     * @param to   复制到的路径
     */
    public static File copyFile(String from, String to) {
        // Returns null if from is a directory or if copying throws. Also returns null when from
        // does not exist, because targetFile stays unset.
        File targetFile = null;
        try {
            File oldFile = new File(from);
            if (oldFile.exists()) { //文件存在时
                if (oldFile.isDirectory()) {
                    return null;
                } else {
                    File toFile = new File(to);
                    if (!toFile.exists()) {
                        // to is always treated as a directory and is created together with its
                        // parents.
                        toFile.mkdirs();
                    }
                    // The name keeps its leading separator, e.g. "/a/b.txt" gives "/b.txt", which
                    // File(toFile, name) still joins under to. If from has no separator,
                    // substring(-1) throws and the method returns null.
                    String name = from.substring(from.lastIndexOf(File.separator));
                    targetFile = new File(toFile, name); //如果已经有了该文件，那么原来的文件内容将被破环
                    try (InputStream inStream = new FileInputStream(oldFile); //读入原文件
                         FileOutputStream outStream = new FileOutputStream(targetFile)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, length);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return targetFile;

    }


    /**
     * 清空文件夹内容，isRemoveDir为true时同时删除该文件夹
     */
    public static void cleanDirectory(File directory, boolean isRemoveDir) {
        // Subdirectories are always removed. isRemoveDir only decides the fate of the top
        // directory. Delete results are ignored.
        if (directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (file.isDirectory()) {
                    cleanDirectory(file, true);
                } else {
                    file.delete();
                }
            }
        }
        // A plain file passed with isRemoveDir true is deleted as well.
        if (isRemoveDir) {
            directory.delete();
        }
    }


    public static String getPritatixPath() {
        return mPritatixPath;
    }

    /**
     * 复制整个文件夹内容*
     * @param oldPath
     *            源文件路径*
     * @param newPath
     *            目标文件路径*
     */
    public static void copyFolder(String oldPath, String newPath) {
        // The first exception stops the whole copy, and files already copied stay in place. mkdir
        // does not create parents, so newPath's parent must already exist.
        try {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "============>>>>>拷贝旧文件");

            //如果文件夹不存在，则建立新文件夹
            if (!(new File(newPath)).exists()) {
                (new File((newPath))).mkdir();
            }
            String[] file = (new File(oldPath)).list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(newPath
                                 + "/" + (temp.getName()).toString())) {
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    // newPath already exists at this point, so the single-level mkdir in the
                    // recursive call succeeds for the child.
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "============>>>>>复制整个文件夹内容操作出错");
            e.printStackTrace();
        }
    }


    /**
     * 读取assets 下面的文件
     * **/
    public static String readFromAssets(Activity context, String fileName) {
        // Returns "" when the asset can't be opened or read.
        try (InputStream is = context.getAssets().open(fileName)) {
            return readTextFromInputStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Every line gets "\n", including the last, and "\r\n" becomes "\n", e.g. "a\r\nb" gives
     * "a\nb\n".
     */
    public static String readTextFromInputStream(InputStream is) throws Exception {
        InputStreamReader streamReader = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(streamReader);
        StringBuffer textBuffer = new StringBuffer("");
        String line;
        while ((line = reader.readLine()) != null) {
            textBuffer.append(line);
            textBuffer.append("\n");
        }

        return textBuffer.toString();
    }

    /**
     * 读取assets目录下的文件内容
     *
     * @param is
     * @return
     */
    public static String readAssetsTxt(InputStream is) {
        // The whole content comes from a single read sized by available(), decoded as UTF-8.
        // Returns "" on IOException.
        try {
            //Return an estimated number of bytes that can be read (or skipped over) from this InputStream without blocking by the next invocation of a method for this InputStream.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same read as readAssetsTxt, then the text goes to AesUtil.decrypt. Any exception, decryption
     * included, yields "".
     */
    public static String readAssetsAesTxt(InputStream is) {
        try {
            //Return an estimated number of bytes that can be read (or skipped over) from this InputStream without blocking by the next invocation of a method for this InputStream.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            String text = new String(buffer, "utf-8");
            return AesUtil.decrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Lines are joined without separators. A missing asset gives "", and a read that fails midway
     * returns the part already read.
     */
    public static String readJsonFile(String fileName, Context context) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                am.open(fileName)))) {
            String next = "";
            while (null != (next = br.readLine())) {
                sb.append(next);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return sb.toString();
    }





    /**
     * Reads char by char as UTF-8. Returns null on any failure, including a missing file, whereas
     * the asset variant returns "".
     */
    public static String readJsonFile(String fileName) {
        String jsonStr = null;
        File jsonFile = new File(fileName);
        //打开一个输入流
        try (FileReader fileReader = new FileReader(jsonFile);
             Reader reader = new InputStreamReader(new FileInputStream(jsonFile),"utf-8")) {
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            jsonStr = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }



    /**
     * 读取assets中的文件，解码后保存到本地
     */
    public static boolean decodeLocalFile(Activity context, String fileName) {
        // An asset that is empty, or unreadable (readFromAssets reports that as ""), returns false
        // before any decoding.
        try {
            String data = FileUtil.readFromAssets(context, fileName);
            if (data == null || data.equals("")) {
                return false;
            }
            return decodeDataAndSave(context, data, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解码数据并保存到zhujm目录下
     * @param context
     * @param data
     * @param fileName
     * @return
     */
    public static boolean decodeDataAndSave(Activity context, String data, String fileName) {
        try {
            // A null or empty result returns false and writes nothing.
            String str = SocketHelper.C(data);
            if (str == null || str.equals("")) {
                return false;
            }
            File file = context.getFileStreamPath("zhujm");
            // fileName may hold subfolders (dealProtocolsTxt passes "dir/file"). saveAsFileWriter
            // creates them from the parent path.
            String filePath = file.getPath() + File.separator + fileName;
            return FileUtil.saveAsFileWriter(str, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void isExistDir(String saveDir) throws IOException {
        File file = new File(saveDir);
        // mkdirs also returns false when the directory already exists. createNewFile then returns
        // false and changes nothing, so an existing directory is left as it is.
        if (!file.mkdirs()) {//如果创建文件夹失败
            // 改为创建同名文件
            file.createNewFile();
        }
    }

    /**
     * 将字符串写进文本文件
     *
     * @return 是否写入成功
     */
    public static boolean saveAsFileWriter(String content, String path) {
        // Overwrites the file. Returns true only if write completed without IOException. A path
        // with no parent makes getParentFile null, and the resulting NullPointerException
        // propagates.
        FileWriter fwriter = null;
        boolean written = false;
        try {
            isExistDir(new File(path).getParentFile().getAbsolutePath());
            fwriter = new FileWriter(path);
            fwriter.write(content);
            BaseUtil.logDebugMsg("ZJM", "执行完成");
            written = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fwriter != null) {
                try {
                    fwriter.flush();
                    fwriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return written;
    }


    /**
     * 读取文件夹下的内容
     */
    public static void dealProtocolsTxt(Activity context, String dirName) {
        try {
            // list returns an empty array for a file and also for an empty directory, so an empty
            // directory is handled as a file and its decode fails silently. Recursion builds
            // relative paths such as "dir/sub/name".
            String[] fileNames = context.getResources().getAssets().list(dirName);
            //先判断目录
            if (fileNames.length > 0) {  //如果是目录
                for (String s : fileNames) {
                    dealProtocolsTxt(context,  dirName + "/" + s);
                }
            } else { //如果是文件
                BaseUtil.logDebugMsg("ZJM","文件：" + dirName);
                FileUtil.decodeLocalFile(context, dirName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
