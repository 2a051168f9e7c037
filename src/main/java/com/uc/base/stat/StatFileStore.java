/*
 * Writes cached event counts to encoded files in the cache directory and reads unexpired ones back
 * for upload. saveEvents turns the count map into text lines, encodes them and writes a new file
 * named after the current time in milliseconds. loadUploadData lists that directory, deletes files
 * past the retention time, decodes the rest and remembers which files fed the returned data. As an
 * upload observer, a success deletes the remembered files, while a failure only forgets them, so
 * the next load reads them again. Problems go to the optional listener as short event codes.
 */
package com.uc.base.stat;

import android.text.TextUtils;
import android.util.Log;

import com.uc.base.filelog.MonitorStats;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 保存到文件的类
 */
public class StatFileStore implements UploadObserver{
    /**
     * Used in both directions: encode when saving and decode when loading.
     */
    private ByteCodec codec;
    /**
     * May be null, and every notification checks it first.
     */
    private ModelListener listener;

    /*
    上传需要用到的数据
    uploadFiles:当前需要发送的文件，如果发送成功反馈后可以直接找到对应文件并删除
    uploadData:当前将要上传的数据
     */
    private List uploadFiles;
    /**
     * Parallel to uploadFiles: entry i of the data came from file i, for files that decoded to
     * non-empty text. loadUploadData returns this field itself, so the next load's clear empties
     * what the previous caller received.
     */
    private List uploadData;


    /**
     * 单个文件的保存时间，单位s
     */
    private long retentionTime;

    public StatFileStore(ByteCodec codec){
        this.codec = codec;

        // 3 * 24 * 3600 = 259200 seconds, which holds until setRetentionTime replaces it.
        this.retentionTime = 3 * 24 * 3600;

        // With copy-on-write lists, the loop in onUploadSucceeded runs over a snapshot even if a
        // load clears the list meanwhile.
        this.uploadFiles = new CopyOnWriteArrayList();
        this.uploadData = new CopyOnWriteArrayList();
    }

    //保存缓存文件到磁盘
    private boolean saveToFile(byte[] data){
        // Returns true only when the write call finished without an exception. A missing cache
        // directory or a file that cannot be created is reported and returns false with nothing
        // written.
        boolean success = false;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        String filePath = TinyWaUtil.getCacheDir();
        if(TextUtils.isEmpty(filePath)){
            Log.e("TinyWaStatModel", "save dir is empty!!!");
            if(listener != null) {
                listener.onModelEvent("mdl_sd_empty");
            }
        } else {
            //生成文件
            File file = createFile(filePath);
            if (file == null) {
                if(listener != null){
                    listener.onModelEvent("mdl_cf_fail");
                }
            } else {
                if(StatDebug.enabled) {
                    Log.d("TinyWaStatModel", "save to file " + file.getName());
                }
                try {
                    fos = new FileOutputStream(file);
                    bos = new BufferedOutputStream(fos);
                    bos.write(data);
                    success = true;
                } catch (Exception e) {
                    if(listener != null){
                        listener.onModelEvent("mdl_st_expt");
                    }
                    e.printStackTrace();
                } finally {
                    try {
                        bos.close();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return success;
    }

    //读取文件内容并转为byte数组
    private byte[] readFile(File file){

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        // The buffers are sized to the whole file. On a read exception, the array is returned with
        // whatever was filled and zeros elsewhere.
        int fileSize = (int) file.length();
        //缓存加密后文件
        byte[] encData = new byte[fileSize];
        //临时缓存
        byte[] tempData = new byte[fileSize];

        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);

            int len = bis.read(encData, 0, fileSize);
            if (len < fileSize) {
                int currentLen = fileSize - len;
                while (currentLen > 0) {
                    int tempLen = fis.read(tempData, 0, currentLen);
                    System.arraycopy(tempData, 0, encData, fileSize - currentLen, tempLen);
                    currentLen = currentLen - tempLen;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bis.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encData;
    }

    private File createFile(String path){
        File file;
        // The name encodes the creation time in milliseconds, for example 1000 becomes "1000.wa".
        // parseFileTime later reads this back to judge the file's age.
        long curTime = System.currentTimeMillis();
        //文件名用当前时间
        file = new File(path, String.valueOf(curTime) + ".wa");
        if(file != null && file.exists()){
            if(StatDebug.enabled) {
                Log.e("TinyWaStatModel", "file already exist!!!");
            }
            // On a name clash, a random 0 to 999 is added to the millisecond value, which shifts
            // the recorded time by under a second. If that name is also taken, the method gives up
            // with null.
            int ran = new Random().nextInt(1000);
            file = new File(path, String.valueOf(curTime + ran) + ".wa");
        }
        if(file == null){
            if(StatDebug.enabled) {
                Log.e("TinyWaStatModel", "new file fail!!!");
            }
            return null;
        }
        if (file.exists()) {
            if(StatDebug.enabled) {
                Log.e("TinyWaStatModel", "amazing, tiny wa file still already exist!!!");
            }
            return null;
        }
        try {

            // createNewFile returns false when the file already exists, for example if it appeared
            // after the check above; null is returned then.
            boolean createSuccess = file.createNewFile();
            if(!createSuccess) {
                if(StatDebug.enabled) {
                    Log.e("TinyWaStatModel", "create file fail!!!");
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * One write time stamps every line of this save, whatever time the events arrived. For
     * example, key "id=7`" with count 3 becomes "id=7`ev_vl=3`tm=T`" plus a newline, where T is
     * that time.
     */
    @SuppressWarnings("unchecked")
    private byte[] serialize(HashMap cache){
        //转换时写入时间
        String writeTime = TinyWaUtil.getCurrentTimeString();
        //重新构建日志，为之后做准备
        StringBuilder eventBuilder = new StringBuilder();
        Set<String> eventNames = cache.keySet();
        for(String eventName : eventNames){
            eventBuilder.append(eventName)
                    .append("ev_vl")
                    .append("=")
                    .append(cache.get(eventName))
                    .append("`")
                    .append("tm")
                    .append("=")
                    .append(writeTime)
                    .append("`")
                    .append("\n");
        }
        if(StatDebug.enabled) {
            Log.d("TinyWaStatModel", "save to file " + eventBuilder.toString());
        }
        // getBytes uses the platform default charset, the same one new String uses on load.
        return eventBuilder.toString().getBytes();
    }

    private long parseFileTime(String fileName){
        // -2 marks a name whose part before the first dot is not a number. For example, "5000.wa"
        // gives 5 seconds and "notes.txt" gives -2.
        long time = -2;
        try {
            String[] items = fileName.split("\\.");

            if(items == null || items.length == 0){
                if(StatDebug.enabled) {
                    Log.e("TinyWaStatModel", fileName + " name invalid");
                }
            }else {
                time = Long.parseLong(items[0]) / 1000;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 从文件中读取相关日志，超过保存时间的将被删除
     */
    @SuppressWarnings("unchecked")
    public List loadUploadData(){
        // With no cache directory the result is null rather than an empty list; ActionTask checks
        // for both.
        String unMobFilePath = TinyWaUtil.getCacheDir();
        if(TextUtils.isEmpty(unMobFilePath)){
            if(StatDebug.enabled) {
                Log.e("TinyWaStatModel", "save dir empty");
            }
            if(listener != null) {
                listener.onModelEvent("mdl_sd_empty");
            }
            return null;
        }
        List deleteFile = new ArrayList();
        // Both lists are rebuilt on every load, so files from an earlier load that were neither
        // deleted nor uploaded are simply read again.
        uploadData.clear();
        uploadFiles.clear();
        File path = new File(unMobFilePath);
        if(path != null && path.exists()) {
            File[] files = path.listFiles();
            long currTime = System.currentTimeMillis() / 1000;
            for (File file : files) {
                //从文件名解析保存时间
                long fileTime = parseFileTime(file.getName());
                // Files whose names do not parse are reported and left on disk, neither uploaded
                // nor deleted.
                if(fileTime == -2){
                    if(listener != null){
                        listener.onModelEvent("mdl_fn_invld");
                    }
                    continue;
                }
                //文件时间与当前时间的差值
                long timeDif = currTime - fileTime;
                if(StatDebug.enabled) {
                    Log.d("TinyWaStatModel", "stat time interval " + timeDif / 3600 + "h，" +
                            "stat time " + TinyWaUtil.formatTime(fileTime * 1000));
                }
                // Only files strictly older than the retention time expire. With 259200 s, a file
                // 259201 s old is deleted, while one exactly 259200 s old is still uploaded.
                if (timeDif > retentionTime) {
                    if(StatDebug.enabled) {
                        Log.d("TinyWaStatModel", "out of date " + file.getName());
                    }
                    if(listener != null) {
                        listener.onModelEvent("mdl_ofd");
                    }
                    deleteFile.add(file);
                }else{
                    if (StatDebug.enabled) {
                        Log.d("TinyWaStatModel", "begin upload " + file.getName());
                    }
                    byte[] encData = readFile(file);
                    //解码数据
                    String decData = new String(codec.decode(encData));
                    // A file that decodes to empty text is reported and stays on disk, because it
                    // joins neither list.
                    if(!TextUtils.isEmpty(decData)) {
                        uploadData.add(decData);
                        uploadFiles.add(file);
                    }else{
                        if(listener != null) {
                            listener.onModelEvent("mdl_dcpt_fail");
                        }
                        if(StatDebug.enabled) {
                            Log.e("TinyWaStatModel", "get data from " + file.getName() + " fail!!!");
                        }
                    }
                }
            }

            // Expired files are deleted only after the scan has finished.
            if (!deleteFile.isEmpty()) {
                //删除过期文件
                for (File file : (List<File>) deleteFile) {
                    file.delete();
                }
            }
        }

        return uploadData;
    }


    public void setRetentionTime(long retentionTime) {
        this.retentionTime = retentionTime;
    }

    public void setListener(ModelListener listener){
        this.listener = listener;
    }

    @Override
    public void onUploadFailed(String msg) {
        if(StatDebug.enabled) {
            Log.d("TinyWaStatModel", "onUploadFail");
        }
        // Only the file list is cleared, so the files stay on disk, and the next load reads and
        // uploads them again.
        this.uploadFiles.clear();
    }

    public boolean saveEvents(HashMap cache) {
        // Returns false for a null or empty map without touching the disk, and ActionTask treats
        // that as a quiet no-op.
        if(cache == null || cache.isEmpty()){
            if(StatDebug.enabled) {
                Log.e("TinyWaStatModel", "begin save to file but cache empty, quit");
            }
            return false;
        }

        boolean success = false;
        //序列化日志
        byte[] srcStr = serialize(cache);
        //编码数据
        byte[] encData = codec.encode(srcStr);

        // A null or empty encoding is reported as an encode failure, and nothing is written.
        if(encData == null || encData.length == 0){
            if(listener != null) {
                listener.onModelEvent("mdl_ecpt_fail");
            }
        }else {

            success = saveToFile(encData);
            if(success) {
                if(StatDebug.enabled) {
                    MonitorStats.recordSaveCount(cache);
                }
            }
        }
        return success;
    }

    @Override
    public void onUploadSucceeded(int code) {
        if(StatDebug.enabled) {
            Log.d("TinyWaStatModel", "onUploadSuccess");
        }
        // Deletes the files recorded by the latest loadUploadData, then forgets them, so a
        // repeated success callback deletes nothing more.
        if(this.uploadFiles != null && !this.uploadFiles.isEmpty()){
            for (Object file : this.uploadFiles){
                if(file != null){
                    ((File)file).delete();
                }
            }
        }
        if(this.uploadFiles != null) {
            this.uploadFiles.clear();
        }
    }
}
