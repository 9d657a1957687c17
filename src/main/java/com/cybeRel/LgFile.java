/*
 * Static helpers for local file work on Android: creating, deleting and sizing files and
 * directories, joining paths, sorting files by extension, writing JPEG thumbnails for pictures and
 * videos, and copying or reading assets. Deletion is layered. deleteDir sends a plain file to
 * deleteFile and anything else to deleteDirectory, which recurses depth-first so each directory is
 * empty before it is removed. deleteFileUp first removes the media-store row for image or video
 * extensions through updateImageDatabase or updateVideoDatabase, then deletes the file if it is
 * still on disk. Thumbnails go beside their source with ePicSuffix appended, through SaveBitmap.
 * Most public methods report failure through return values (false, null, 0 or negative codes)
 * instead of throwing.
 */
package com.cybeRel;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.belbeNor.lxGps;
import com.zalmeRa.lxSMRule;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class LgFile {
	private static final String TAG = "LgFile";

//--全局声明*********************************************************************************

	private static String matches="/[A-Za-z]:/[^:?\"><*]*"; // windows 绝对路径


//--公共接口*********************************************************************************

	/**
     * 删除目录，包含目录里的所有文件，支持多层目录。
     * @param filePath - 待删除的目录路径名。
     * @return 删除成功返回 true，否则返回 false。
     */
    public static boolean deleteDir(String filePath){
    // Check to be sure input parameter is valid 
    if (null == filePath    ||    
           filePath.length() < 2   ||    
           filePath. equals ("/")){    //"/" 
               return  false ;    
           }
        // Past the guard, inputs shorter than two characters and the bare root "/" have already
        // been refused, so "" or "/" never reach recursive deletion.
        File file = new File(filePath);
        // A missing path returns false, so deleting something already gone counts as a failure to
        // the caller.
        if (!file.exists()) {
            return false;
        }
        // Anything that exists but is not a regular file is treated as a directory and deleted
        // recursively.
        if (file.isFile()) {
            return deleteFile(filePath);
        } else {
            return deleteDirectory(filePath);
        }
    }

    /**
     * 删除目录及目录下的文件。
     * @param   filePath 被删除目录的文件路径
     * @return  目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        // 如果dir不以File.separator结尾，自动添加
        if (!filePath.endsWith(File.separator)) {    
            filePath = filePath + File.separator;
        }    
        File dirFile = new File(filePath);
        // A path to a plain file returns false here, so callers holding a file path must use
        // deleteFile; deleteDir does this dispatch for them.
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }
        boolean flag = true;     // 标记删除是否成功
        // The children are removed first because File.delete only succeeds on an empty directory.
        File[] files = dirFile.listFiles();     // 删除文件夹中的所有文件包括子目录
        // listFiles() returns null when the directory cannot be listed.
        if (files == null) return false;
        // The first child that fails to delete stops the loop: entries already removed stay gone,
        // the rest stay in place, and the directory itself is kept.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {             // 删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                // This log runs after every file delete attempt, whether or not it succeeded.
                Log.i("\u5220\u9664\u76ee\u5f55", files[i].getAbsolutePath()+" \u6210\u529f");
                if (!flag)                      // 如果删除文件失败，返回false
                    break;
            } else {                            // 删除子目录，
                // Subdirectories recurse, so for a/b/c.jpg the order is c.jpg, then b, then a.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        if (!flag)
            return false;
        // At this point every child was deleted, so the directory should be empty and deletable.
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /** 根据完整路径创建目录下文件。
     *
     * @param filePath - 待创建文件的完整路径名。
     * @return 创建成功返回 true，否则返回 false。
     */
    public static boolean createFile (String filePath) {
    // An existing path returns false, so an existing file is never truncated or reused by this
    // call.
    File file = new File(filePath);
        if (file.exists()) {
            Log.i("createFile","\u76ee\u6807\u6587\u4ef6\u5df2\u5b58\u5728" + filePath);
            return false;
        }
        // A path ending in the separator names a directory, which this method refuses to create.
        if (filePath.endsWith(File.separator)) {
            Log.i("createFile","\u76ee\u6807\u6587\u4ef6\u4e0d\u80fd\u4e3a\u76ee\u5f55\uff01");
            return false;
        }
        // Missing parent directories are created with mkdirs, so for /a/b/c.txt with neither a nor
        // b present, both are created before the file.
        if (!file.getParentFile().exists()) {
            // 如果文件所在的目录不存在，则创建目录
            Log.i("createFile","\u76ee\u6807\u6587\u4ef6\u6240\u5728\u76ee\u5f55\u4e0d\u5b58\u5728\uff0c\u51c6\u5907\u521b\u5efa\u5b83\uff01");
            if (!file.getParentFile().mkdirs()) {
                Log.i("createFile","\u521b\u5efa\u76ee\u6807\u6587\u4ef6\u6240\u5728\u7684\u76ee\u5f55\u5931\u8d25\uff01");
                return false;
            }
        }
        // 创建目标文件
        try {
            // createNewFile returns false if the file appeared between the exists check and this
            // call.
            if (file.createNewFile()) {
                Log.i("createFile","\u521b\u5efa\u6587\u4ef6\u6210\u529f:" + filePath);
                return true;
            } else {
                Log.i("createFile","\u521b\u5efa\u6587\u4ef6\u5931\u8d25\uff01");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("createFile","\u521b\u5efa\u6587\u4ef6\u5931\u8d25\uff01" + e.getMessage());
            return false;
        }
    }

    /**
     * 根据完整路径创建目录。
     * @param destDirName - 待创建目录的完整路径名。
     * @return 创建目录成功返回 true，否则返回 false。
     */
    public static boolean createDir(String destDirName) {
        // The trailing separator is added in the same way as in deleteDirectory.
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }
        File dir = new File(destDirName);
        // An existing directory also yields false, so callers can't tell "already there" from
        // "failed" by the result alone.
        if (dir.exists()) {
            return false;
        }
        // 创建单个目录
        boolean mk = dir.mkdirs();
        Log.i(TAG, "createDir: " + ((mk) ? "\u6210\u529f" : "\u5931\u8d25") +" "+ destDirName);

        return mk;
    }

    /**
     * 创建临时文件。
     * @param prefix - 临时文件名的前缀。
     * @param suffix - 后缀。
     * @param destDirName - 临时文件所在的目录路径。
     * @return 创建成功返回该临时文件的完整路径名，失败返回null。
     */
    public static String createTempFile(String prefix, String suffix, String destDirName) {
        // With no directory, the file goes to the platform default temporary directory.
        if (destDirName == null) {
            // 在默认路径下创建临时文件
            try {
                // The canonical path is returned, so symbolic links and ".." segments are
                // resolved.
                return File.createTempFile(prefix, suffix).getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("createTempFile","\u521b\u5efa\u4e34\u65f6\u6587\u4ef6\u5931\u8d25\uff1a" + e.getMessage());
                return null;
            }
        } else {
            File dir = new File(destDirName);
            // The exists check must come first because createDir returns false for a directory
            // that already exists, which would otherwise be taken as a failure here.
            if (!dir.exists()) {
                // 目录不存在，创建目录
                if (!createDir(destDirName)) {
                    Log.i("createTempFile","\u521b\u5efa\u4e34\u65f6\u6587\u4ef6\u5931\u8d25\uff0c\u4e0d\u80fd\u521b\u5efa\u4e34\u65f6\u6587\u4ef6\u6240\u5728\u7684\u76ee\u5f55\uff01");
                    return null;
                }
            }
            try {
                // File.createTempFile needs a prefix of at least three characters; the suffix
                // defaults to ".tmp" when null.
                return File.createTempFile(prefix, suffix, dir).getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("createTempFile","\u521b\u5efa\u4e34\u65f6\u6587\u4ef6\u5931\u8d25!" + e.getMessage());
                return null;
            }
        }
    }

	/**
	 * Null and empty strings return false without touching the file system; any exception is
	 * logged and reported as false.
	 */
	public static boolean IsExists(String file){
		try{	
			if (file!=null 
		      &&!(file.equals("")) 
		      &&(new File(file)).exists()){
				return true;
			}
		}catch(Exception e){Log.e(TAG, "IsExists() : "+e);}
		return false;
	}

	// 通过输入流的可读字节数获取文件大小
	private static long getFileSize(File file) throws Exception {
		long size;
		// A missing file gives a size of 0, the same result as an empty file.
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		} else {
			Log.e(TAG, "\u83b7\u53d6\u6587\u4ef6\u5927\u5c0f\u4e0d\u5b58\u5728!");
			size = 0;
		}
		return size;
	}

	/**
	 * Returns File.length for an existing regular file; a directory, a missing path or any
	 * exception gives 0, so 0 does not tell these cases apart.
	 */
	public static long fileSize(String file){
		long size=0;
		try{
			// new File(null) throws NullPointerException, which the empty catch turns into a size
			// of 0.
			File f = new File(file);
		  	if (f.exists() && f.isFile()) 
				size = f.length();
		}catch(Exception e){}

		return size;
	}

	/**
	 * Returns true only when a regular file was actually deleted; an empty path, a directory or a
	 * missing file gives false.
	 */
	public static boolean deleteFile(String sPath) {		
        // 路径为文件且不为空则进行删除
        boolean flag=false;
        if(TextUtils.isEmpty(sPath)) return flag;
        File file;
        try {
             file = new File(sPath);
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * The extension checks are case-sensitive, so "IMG.JPG" skips the media-store step and is only
     * deleted from disk.
     */
    public static boolean deleteFileUp(Context context,String sPath) {
		// 路径为文件且不为空则进行删除
		boolean flag=false;
        if(TextUtils.isEmpty(sPath)) return flag;
        // Image extensions go through the images collection lookup in updateImageDatabase.
        if(sPath.endsWith(".jpg")||sPath.endsWith(".png")||sPath.endsWith(".gif")||sPath.endsWith(".jpeg")){
            flag = updateImageDatabase(context,sPath);//删除多媒体数据库
        }else if(sPath.endsWith(".mov")||sPath.endsWith(".avi")||sPath.endsWith(".mp4")) {
            flag = updateVideoDatabase(context,sPath);//删除多媒体数据库
        }
        File file;
        try {
            file = new File(sPath);
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
        // If the media delete above has already removed the file, its result stands.
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
		return flag;
	}

    /**
     * Looks up the _ID of the row in uri whose DATA column equals the file's absolute path, and
     * returns uri with that id appended, for example uri + "/42".
     */
    public static Uri getVideoContentUri(Context context, String videoAbsolutePath, Uri uri) {
        if(context == null || videoAbsolutePath ==null || videoAbsolutePath.equals("")||uri==null){
            return null;
        }
        File videoFile = new File(videoAbsolutePath);
        if(!videoFile.exists()){
            return null;
        }
        String filePath = videoFile.getAbsolutePath();
        // The path is matched exactly, so a file stored under a different spelling of the same
        // path is not found.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);

        // When no row matches, null is returned.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(uri, "" + id);
        }
        return null;
    }

    /**
     * 删除多媒体数据库中带删除的视频
     * @param context
     * @param videoAbsolutePath 绝对路径
     * @return 返回true删除成功，false删除失败
     */
    private static boolean updateVideoDatabase(Context context,String videoAbsolutePath ){
        boolean isDelete = false;
        if (context == null || TextUtils.isEmpty(videoAbsolutePath)) return isDelete;

       // The internal video collection is tried first; the external one is queried only when the
       // internal lookup finds nothing.
       Uri contentUri = getVideoContentUri(context,videoAbsolutePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
       if(contentUri==null){
           contentUri=getVideoContentUri(context,videoAbsolutePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
       }
        if (contentUri != null) {///先从数据库删除，然后根据文件路径删除
            // Deleting the row counts as success only when exactly one row is removed.
            int count = context.getContentResolver().delete(contentUri, null, null);//删除数据库
            if (count == 1) {
                isDelete = true;
            }
        }else{
            File file = new File(videoAbsolutePath);
            isDelete = file.delete();///使用文件路径删除
        }
        return isDelete;
    }

    /**
     * 删除多媒体数据库中待删除的图片
     * @param context
     * @param filePath 待删除图片的路径
     * @return 返回true删除成功，false删除失败
     */
    private static boolean updateImageDatabase(Context context,String filePath){
        // Only the external images collection is searched; an image indexed elsewhere falls
        // through to direct file deletion.
        if (TextUtils.isEmpty(filePath)) return false;
        boolean isDelete = false;
        String[] imageFileColumn = new String[]{ MediaStore.Images.Media._ID};
        Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,imageFileColumn,MediaStore.Images.Media.DATA+"=?", new String[]{ filePath },null);
        if (cursor != null && cursor.moveToFirst()) {
            // Column 0 is _ID because the projection holds only that column.
            long id = cursor.getLong(0);
            Uri contectUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            int count= context.getContentResolver().delete(contectUri, null, null); //删除数据库
            if(count==1){
                isDelete = true;
            }
        }else{
            // When no row matches, the file is deleted from disk instead, and that result is
            // returned.
            File file = new File(filePath);
            isDelete = file.delete(); ///使用文件路径删除
        }
        return isDelete;
    }

//--拼接目录和文件**********************************************************************
    public static String SplicingPath(String sPath,String file){
    	String rst="";
    	if(sPath==null || sPath.length()<1) return null;
        String separator="/";
    	// The last character of sPath decides whether a separator is inserted.
    	String add=sPath.substring(sPath.length()-1,sPath.length());
    	rst=sPath+separator+file;
        if(add.equals(separator)) rst=sPath+file;
        return rst;
    }

//--文件类型********************************************************************************

    public static enum Fty{Nul,PIC,REC,TMP};

	/**
	 * Checks the picture list first, then video, then temporary, using the extension lists passed
	 * to lgUtil.checkFType; null, empty or unmatched names give Nul.
	 */
	public static Fty fileType(String file){
		Fty ty=Fty.Nul;
		if(file!=null && !file.equals("")){
			if(lgUtil.checkFType(file,"jpg","jpeg","png"))
				ty=Fty.PIC;
			else if(lgUtil.checkFType(file,"mov","avi","mp4","st"))
				ty=Fty.REC;
			else if(lgUtil.checkFType(file,"tmp"))
				ty=Fty.TMP;
		}//end if file!=null
		return ty;
	}


//--图片/视频 的缩略图**********************************************************************

  	public static final String ePicSuffix 	= ".pic"; 
	public static boolean CreatePicThumb(String srcF){
		if(srcF==null || srcF.equals("")) return false;

		// A file that BitmapFactory cannot decode gives null and the method returns false.
		Bitmap src = BitmapFactory.decodeFile(srcF);
		if(src==null) { return false; }

		// Integer division shrinks the image to a height of roughly 320 pixels: 3000x4000 gives
		// rate 12 and a 250x333 thumbnail; any height below 640 gives rate 1, so the image keeps
		// its full size.
		final int rate=Math.max(src.getHeight()/320, 1);
		int w = src.getWidth() / rate;
    	int h = src.getHeight()/rate;
    	Bitmap dst = Bitmap.createScaledBitmap(src, w, h, true);

		// The thumbnail sits beside its source: "a.jpg" becomes "a.jpg.pic", holding JPEG data
		// despite the suffix.
		return SaveBitmap(dst, srcF+ePicSuffix);
	}

    public static boolean CreateRecThumb(String srcF){
    	if(srcF==null || srcF.equals("")) return false;

    	// ThumbnailUtils returns a MINI_KIND frame, or null when no frame can be taken, which
    	// SaveBitmap reports as false.
    	Bitmap dst=ThumbnailUtils.createVideoThumbnail(srcF,MediaStore.Video.Thumbnails.MINI_KIND);
    	return SaveBitmap(dst, srcF+ePicSuffix);
    }


//--图片***********************************************************************************

    /**
     * 保存bitmap到文件中
     * @param bitmap 要保存的bitmap
     * @param sPath 要保存的路径
     * @return 返回是否保存成功(public)
     */
    public static boolean SaveBitmap(Bitmap bitmap, String sPath) {
        if(bitmap != null && sPath!=null) {
            try {
            	File file = new File(sPath);
                // Any existing file at the path is removed first, so the new image replaces it.
                if (file.exists()) {
                    file.delete();
                }
            	FileOutputStream out = new FileOutputStream(file);
                // The output is always JPEG at quality 100, whatever extension the path carries.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The stream is flushed and closed before success is reported.
                out.flush();
                out.close();
                Log.e("LgFile", "保存文件成功");
                return true;
            } catch (Exception e) {
            	e.printStackTrace();
            	Log.e("LgFile", "保存文件" + e.toString());
			}
        }else
        	Log.d("LgFile", "保存文件--" + (bitmap==null) + "  " + (sPath==null));
      return false;
    }



//--从assets中加载文件到字符串******************************************************************
	public static String loadFromAssetsFile(String fn, Resources res){

		// A null or empty name, or missing resources, gives null without opening anything.
		if(TextUtils.isEmpty(fn) || res==null) return null;
		String str=null;
		InputStream in;
		try {
			in = res.getAssets().open(fn);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int ch;
			// The asset is read one byte at a time into memory, so the whole file is held before
			// decoding.
			while ( (ch = in.read()) != -1) {outStream.write(ch);}
			byte[] data = outStream.toByteArray();
			outStream.close();
			in.close();
			// The bytes are decoded as UTF-8.
			str = new String(data, "UTF-8"); //设置存储的编码格式 
			// Windows line endings become plain newlines: "a\r\nb" becomes "a\nb"; a lone "\r" is
			// kept.
			str = str.replaceAll("\\r\\n", "\n");
		}catch(Exception e){e.printStackTrace();}
		// Any failure while opening, reading or decoding leaves str null.
		return str;
	}

    //写文件
    public static void writefile(List<lxGps.lxLoc> gpspoint, List<lxSMRule.lxPt> arpoint, String filePath, String mTitle){
        try {
            File f = new File(filePath);
            Log.d("LgFile","POINT=="+gpspoint.size()+"  "+arpoint.size());
            // The file is opened in append mode, so each call adds a block after any earlier ones.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, true)));
            int i;
            // Each block is the title line, then the original points on one line and the converted
            // points on the next, with each point's toString joined without separators.
            writer.write(mTitle + ":\n");
            writer.write("原始坐标：");
            for(i=0;i<gpspoint.size();i++){
                gpspoint.get(i).toString();
                writer.write(gpspoint.get(i).toString());
            }
            writer.write("\n转换后坐标:");

            for(i=0;i<arpoint.size();i++){
                arpoint.get(i).toString();
                writer.write(arpoint.get(i).toString());
            }
            writer.write("\n");
            writer.close();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


	/**
	 * 复制assets文件到file文件中
	 * @param ctx
	 * @param assetFname assets下的文件
	 * @param file 要复制到的目标路径
	 * 返回 0 文件已存在或复制成功 -1 参数无效 -2 复制失败
	 */
	public static int copyAssetsFile(Context ctx, String assetFname, String file) {

		// Return codes: -1 for a null context or an empty name, -2 for a directory target or a
		// failed copy, 0 for success or an existing target.
		if(ctx==null || TextUtils.isEmpty(assetFname) || TextUtils.isEmpty(file)) return -1;
		File vDestF = new File(file);
        if (vDestF.isDirectory()) {
            Log.e(TAG, "文件拷贝失败(非文件地址): "+file);
            return -2;
        }

		  // An existing destination is kept as it is and reported as 0, so a changed asset is not
		  // copied over it.
		  if (vDestF.exists()) {
		    Log.w(TAG, "\u6587\u4ef6\u5df2\u7ecf\u5b58\u5728,\u53ef\u4ee5\u76f4\u63a5\u52a0\u8f7d: assets/" + assetFname + " -> [" + vDestF.isFile() + "]" + file);
			return 0;
		  }

		  try {
			// The start time is taken only to log how long the copy took.
			long mMillisecond = java.lang.System.currentTimeMillis();

			InputStream in = ctx.getAssets().open(assetFname);
			FileOutputStream out = new FileOutputStream(vDestF);
			// The asset is streamed in 1024-byte chunks, so it is never held whole in memory.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}//end while

			out.flush();
            in.close();
            out.close();
            long cost = java.lang.System.currentTimeMillis() - mMillisecond;
            Log.i(TAG, "文件拷贝成功: "+cost+"ms   assets/" + assetFname + " -> " + file );
            return 0;
		  } catch (Exception e) {
	  		  e.printStackTrace();
			  Log.e(TAG, "文件拷贝失败(估计文件名错误): "+file);
			  return -2;
		  }//end catch

	}//end method


	/**
	 * Copies an asset path to newPath recursively: a path whose listing is non-empty is treated as
	 * a directory and recreated, and anything else is opened and copied as a file.
	 */
	public void copyFilesFassets(Context con,String oldPath,String newPath) { 
        try { 
            String fileNames[] = con.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名 
            // An asset file lists no entries, which is how files and directories are told apart
            // here.
            if (fileNames.length > 0) {//如果是目录
            	File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) { 
                	// Child paths are joined with "/", so assets "a" holding "b.txt" copy to
                	// newPath/b.txt.
                	copyFilesFassets(con,oldPath + "/" + fileName,newPath+"/"+fileName); 
                } 
            } else {//如果是文件
            	InputStream is = con.getAssets().open(oldPath); 
            	FileOutputStream fos = new FileOutputStream(new File(newPath)); 
                byte[] buffer = new byte[1024]; 
                int byteCount=0; 
                while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节 
                	fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流 
                } 
                fos.flush();//刷新缓冲区 
                is.close(); 
                fos.close(); 
            } 
        } catch (Exception e) { 
        	Log.e(TAG, "文件拷贝失败(非文件地址): "+newPath);
        } 
    } 

}
