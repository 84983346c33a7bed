/*
 * Sorts tasks so that state 1 comes first and all other states follow in ascending order. For
 * example, states [3,1,2] become [1,2,3], and [0,1] becomes [1,0].
 */
package os.xiehou360.im.mei.utils;

import com.cn.nortenex.andengine.model.BeanTaskInfo;

import java.util.Comparator;

/**
 * 任务表排序*/
public class BeanTaskSort implements Comparator<BeanTaskInfo> {
    @Override
    public int compare(BeanTaskInfo s, BeanTaskInfo ss) {
        int compare_return=-1;
        if(s.getTaskState()==ss.getTaskState()){
            return 0;
        }
        if(s.getTaskState()==1){
            return  -1;
        }
        if(ss.getTaskState()==1){
            return 1;
        }
        if(s.getTaskState()>ss.getTaskState()){
            compare_return=1;
        }
        return compare_return;
    }
}
