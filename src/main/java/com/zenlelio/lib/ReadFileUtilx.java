/*
 * Lists the image files in a folder, sorted by path, skipping any whose path contains "cover".
 * Each call also stores the folder in the static Curriculum and the sorted array in FolderPath,
 * which the instance getters return, so those values come from the latest call and are shared by
 * all callers.
 */
package com.zenlelio.lib;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 讀取SDCard上的的圖片
 */
public class ReadFileUtilx {
 /** * 選擇的檔案夾下的圖片列表 */
 public static String[] FolderPath = null;
 public static String Curriculum = null;
 public static String CurriculumPath = null;
 /**
  * 獲取指定檔案夾的圖片列表
  *
  */
 public static List<String> getImagesFromSDx(String Path1) {
        String  Path=Path1;
		
  // 圖片列表
  List<String> imageList = new ArrayList<String>();
  // 圖片列表_排序
  List<String> imageListSort = new ArrayList<String>();
  // 根目錄
  File rootFile = Environment.getExternalStorageDirectory();
  String settingRoot = rootFile.getAbsolutePath();
  File f = new File(Path);
  // The folder is scanned only when external storage is mounted; otherwise an empty list is
  // returned and the static fields keep their earlier values.
  if (Environment.getExternalStorageState().equals(
    Environment.MEDIA_MOUNTED)) {
   Curriculum=Path;   
   
   // 獲取文件
   File[] files = f.listFiles();
   // A missing or empty folder returns early, and FolderPath keeps the array from the previous
   // call.
   if(files == null || files.length==0){
    // 文件夾為空, 返回空
    return imageList;
   }
   // 篩選出圖片檔(不含cover)存入列表
   for (int i = 0; i < files.length; i++) {
    File file = files[i];
    // The test uses the whole path, so a folder whose name contains "cover" excludes every file in
    // it.
    if (isImageFile(file.getPath()) && file.getPath().indexOf("cover")<0) {
     imageListSort.add(file.getPath());
    }
   }
   String[] Listimage = new String[imageListSort.size()]; 
   for(int i=0;i<imageListSort.size();i++){
    Listimage[i] = imageListSort.get(i);
   }
   // Plain string sort, so img10 comes before img2.
   Arrays.sort(Listimage);
   //指定檔案夾圖片路徑。陣列
   FolderPath = Listimage;

   for(int i = 0;i<Listimage.length;i++){
    imageList.add(Listimage[i]);
   }
  }  
  return imageList;
 }
  

/**
 * The extension is the text after the last dot, in lower case; a name with no dot is compared
 * whole.
 */
public static boolean isImageFile(String fName) {
  boolean re;
  // 獲得檔案後尾名
  String end = fName
   .substring(fName.lastIndexOf(".") + 1, fName.length())
   .toLowerCase();
  if (end.equals("jpg") || end.equals("gif") || end.equals("png")
   || end.equals("jpeg") || end.equals("bmp")) {
   re = true;
  } else {
   re = false;
  }
  return re;
 }
 
 public String[] getFolderPath() {
  return FolderPath;
 }
 public String getCurriculum() {
  return Curriculum;
 }
 
 
}
