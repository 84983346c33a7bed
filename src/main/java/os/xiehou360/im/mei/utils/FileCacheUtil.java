/*
 * Stores small per-user objects as Java-serialized files under the external storage directory in
 * xiehou/file_cache/<uid>, one file for each integer type code that getFileName maps. The
 * constructor picks the directory once; without a card, or with too little free space, the path is
 * set to an empty string instead. Each read, write and delete checks the path and the file name
 * with Commtool.stringValid first. Writes delete and then rewrite the file. Reads accept only the
 * classes listed in CACHED_CLASSES, and the two-argument read substitutes a default when nothing
 * usable comes back.
 */
package os.xiehou360.im.mei.utils;

import android.os.Environment;

import com.cn.nortenex.andengine.model.AddContactMainInfo;
import com.cn.nortenex.andengine.model.Box;
import com.cn.nortenex.andengine.model.BoxHold;
import com.cn.nortenex.andengine.model.ChatQuickInfo;
import com.cn.nortenex.andengine.model.FeedBackInfo;
import com.cn.nortenex.andengine.model.UserBox;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import os.xiehou360.im.mei.data.FaceInfo;
import os.xiehou360.im.mei.data.ManitoFirstUse;

/**
 * 用来缓存比较小的数据
 */
public class FileCacheUtil {
    // 缓存文件在共享的SD卡上：读回时只解析本缓存存的类（列表及其条目），别的类不读
    private static final List<String> CACHED_CLASSES = Arrays.asList(
            ArrayList.class.getName(), FaceInfo.class.getName(), ChatQuickInfo.class.getName(),
            FeedBackInfo.class.getName(), UserInfo.class.getName(), UserPhoto.class.getName(),
            UserBox.class.getName(), BoxHold.class.getName(), Box.class.getName(),
            ManitoFirstUse.class.getName(), AddContactMainInfo.class.getName());
    private long   uid       = 0;
    private String file_path = null;
    public FileCacheUtil(long uid){
        this.uid = uid;
        // Both the card check and the free-space check must pass. Otherwise file_path is left as
        // an empty string rather than a directory.
        if(Commtool.getSDcardState() && Commtool.freeSpaceOnSd() > 10){
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(Environment.getExternalStorageDirectory().getPath())
                    .append(File.separator);
            // For example, uid 42 gives <external storage>/xiehou/file_cache/42.
            strBuf.append("xiehou").append(File.separator)
                    .append("file_cache").append(File.separator).append(uid);
            file_path = strBuf.toString();
            File file = new File(file_path);
            // mkdirs also creates the missing parent folders. Its result is not checked, so a
            // failure shows up only later as an IOException when writing.
            if(!file.exists()){
                file.mkdirs();
            }
        }else{
            file_path = "";
        }
    }
    
    public long getUid() {
        return uid;
    }
    /**
     * Changes only the field. file_path was built from the uid in the constructor and keeps
     * pointing to the old user's folder.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }
    /**
     * Serializes o into the file for type. o and every object it references must be Serializable,
     * and to be read back their classes must appear in CACHED_CLASSES.
     */
    public void writeObjectToFile(Object o, int type) {
        if (Commtool.stringValid(file_path)) {
            String file_name = getFileName(type);
            if (Commtool.stringValid(file_name)) {
                File file = new File(file_path + File.separator +file_name);
                // The old file is removed first, and FileOutputStream then creates a new file at
                // the same path.
                if (file.exists()) {
                    file.delete();
                }
                file = new File(file_path + File.separator + file_name);
                FileOutputStream outStream;
                try {
                    outStream = new FileOutputStream(file);
                    ObjectOutputStream objOutputStream = new ObjectOutputStream(
                            outStream);
                    // If o is not serializable, writeObject throws NotSerializableException, an
                    // IOException. It is caught below, printed, and not passed on to the caller.
                    objOutputStream.writeObject(o);
                    objOutputStream.flush();
                    objOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void deleteFile(int file_name_type){
        if (Commtool.stringValid(file_path)) {
            String file_name = getFileName(file_name_type);
            if (Commtool.stringValid(file_name)) {
                File file = new File(file_path + File.separator + file_name);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
    /**
     * Maps a type code to a file name in the user's folder. Codes 1–4, 6 and 500–518 each have
     * their own name; any other code, 5 included, gives an empty string, which callers check with
     * Commtool.stringValid. A new cache needs a case here and its stored classes added to
     * CACHED_CLASSES.
     */
    private String getFileName(int type){
        String file_name = "";
        switch (type) {
            case 4:
                //缓存表情分类信息版本信息
                file_name = "face.dat";
                break;

            case 3:
                // 意见反馈信息
                file_name = "feedback.dat";
                break;

            case 2:
                // 缓存访问聊爱程序
                file_name = "visit.dat";
                break;
            case 1:
                // 发现数据
                file_name = "discovery.dat";
                break;
            case 508:
                // 附近列表
                file_name = "discoverlist.dat";
                break;       
            case 509:
                // 发现页面过滤设置
                file_name = "discoverfilter.dat";
                break;
            case 6:
                // 缓存聊天状态
                file_name = "chatstate.dat";
                break;
            // 报名信息
            case 510:
               file_name = "deliveryinfo.dat";
               break;
            case 517:
               file_name = "topicfirstuse.dat";
               break;
            case 507:
               file_name = "masterlist.dat";
               break;
            case 512:
               file_name = "talkshareinfo.dat"; // 谈谈分享
               break;
            case 514:
               file_name = "talkinfo.dat";  //谈谈页面数据
               break;
            case 502:
                file_name = "contactsfragmentfirtst.dat";
                break;
            case 503:
                file_name = "contactsfragmentfriends.dat";
                break;
            case 504:
                file_name = "contactsfragmentconcerts.dat";
                break;
            case 505:
                file_name = "contactsfragmentfans.dat";
                break;
            case 506:
                file_name = "invitetop.dat";
                break;
            case 515:
                file_name = "maillistfirstuse.dat";
                break;
            case 516:
                file_name = "manitofirstuse.dat";
                break;
            case 501:
                file_name = "addcontactsmain.dat";
                break;
            case 500:
                file_name = "addcontactsbymaillist.dat";
                break;
            case 518:
                file_name = "fslfirstuse.dat";
                break;
            case 511:
                file_name = "fslinfo.dat";
                break;
            case 513:
                file_name = "guessinfo.dat";
                break;
        }
        return file_name;
    }
    
    /**
     * For example, readObjectFromFile(3, new ArrayList()) returns that empty list when
     * feedback.dat is missing, unreadable or holds a class that is not listed.
     */
    public Object readObjectFromFile(int type,Object default_value){
        Object o = readObjectFromFile(type);
        if(o == null){
            o = default_value;
        }
        return o;
    }
    
    /**
     * Returns null when the path or file name fails the check, when the file is missing
     * (FileNotFoundException is an IOException), or when any class in the stream is rejected.
     */
    public Object readObjectFromFile(int type) {
        Object temp = null;
        if (Commtool.stringValid(file_path)) {
            String file_name = getFileName(type);
            if (Commtool.stringValid(file_name)) {
                File file = new File(file_path + File.separator + file_name);
                FileInputStream inStream;
                try {
                    inStream = new FileInputStream(file);
                    ObjectInputStream objInputStream = new ObjectInputStream(
                            inStream) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            // resolveClass runs for each class descriptor in the stream, not only
                            // the top object's. Every serializable class reachable from a stored
                            // object, such as a field's class or a serializable superclass, must
                            // be in the list, or the InvalidClassException aborts the whole read
                            // and null is returned.
                            if (!CACHED_CLASSES.contains(desc.getName())) {
                                throw new InvalidClassException(desc.getName());
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    temp = objInputStream.readObject();
                    objInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return temp;
    }
    
}
