/*
 * Lists the regular files of a single directory as MaterialBean items, optionally keeping only
 * files whose extension is "png". Both list methods clear and refill one static list and return
 * that same object, so each call also changes the list handed out by the previous call.
 * getFileList filters by the static flag and sorts newest first. getAllFileList takes the flag as
 * an argument and keeps the order given by listFiles.
 */
package company.szkj.piximage.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileBrowerManage implements IConstant {

    /**
     * A single shared list, returned by both methods; callers that need to keep a result must copy
     * it.
     */
    private static ArrayList<MaterialBean> dataList = new ArrayList<>();
    private static String filter = "png";
    private static boolean isFilter = false;

    /**
     * A path that is not a readable directory makes listFiles return null, so the result is an
     * empty list.
     */
    public static ArrayList<MaterialBean> getFileList(String fileRoot) {
        dataList.clear();
        File file = new File(fileRoot);
        File[] files = file.listFiles();
        if (files != null) {
            ArrayList<MaterialBean> tempList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                File fileEntry = files[i];
                // Directories pass the filter but are dropped by the isFile check below, so only
                // files are added.
                boolean result = isFilter ? checkSpecificFile(fileEntry) : true;
                if (result) {
                    MaterialBean item = new MaterialBean();
                    item.name = fileEntry.getName();
                    item.path = fileEntry.getPath();
                    item.time = fileEntry.lastModified();
                    if (fileEntry.isFile()) {
                        tempList.add(item);
                    }
                }
            }
            // Uses MaterialBean.compareTo, so the newest lastModified comes first.
            Collections.sort(tempList);
            dataList.addAll(tempList);
        }

        return dataList;
    }

    public static ArrayList<MaterialBean> getAllFileList(String fileRoot, boolean isFilter) {
        dataList.clear();
        File file = new File(fileRoot);
        File[] files = file.listFiles();
        if (files != null) {
            ArrayList<MaterialBean> tempList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                File fileEntry = files[i];
                boolean result = isFilter ? checkSpecificFile(fileEntry) : true;
                if (result) {
                    MaterialBean item = new MaterialBean();
                    item.name = fileEntry.getName();
                    item.path = fileEntry.getPath();
                    // Only files are added below, so isFile is always true in the result.
                    item.isFile = fileEntry.isFile();
                    item.time = fileEntry.lastModified();
                    if (fileEntry.isFile()) {
                        tempList.add(item);
                    }
                }
            }
            dataList.addAll(tempList);
        }
        return dataList;
    }

    /**
     * The extension is the text after the last dot, in lower case. "Photo.PNG" gives "png" and
     * matches; a name with no dot, such as "png", gives the whole name and matches as well.
     */
    private static boolean checkSpecificFile(File data) {
        String filename = data.getName();
        String houzhui = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
        if (data.isDirectory()) {
            return true;
        } else if (houzhui.equals(filter)) {
            return true;
        }
        return false;
    }
}
