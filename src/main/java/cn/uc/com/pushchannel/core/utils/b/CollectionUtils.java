/*
 * Null-tolerant helpers that test array membership, check whether collections and maps are empty,
 * and build a map from alternating keys and values.
 */
package cn.uc.com.pushchannel.core.utils.b;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CollectionUtils {

    public static <T> boolean contains(T[]array,T value) {
        boolean contains = false;
        for(T mT:array){
            // A null element matches only a null value; otherwise equals decides, so
            // contains({"a", null}, null) is true.
            if(mT == null ? value ==null : value !=null && mT.equals(value)){
                contains = true;
                break;
            }
        }
        return contains;
    }


    /**
     * 是否为空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 根据传入的键值对构建 Map对象
     * @return 返回有键值对构成的 Map对象
     */
    public static <T> Map<T, T> mapOf(T... keyValues) {
        // An odd number of arguments is rejected; mapOf("a","1","b","2") gives {a=1, b=2}, and a
        // repeated key keeps its later value.
        if (keyValues == null || keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("KeyValues is null or with a wrong length");
        }

        Map<T, T> map = new HashMap<>();
        int count = keyValues.length / 2;
        for (int i = 0; i < count; i++) {
            map.put(keyValues[2 * i], keyValues[2 * i + 1]);
        }
        return map;
    }

    /**
     * 判断map对应的集合是否为空
     * @param <K> key的类型
     * @param <V> value的类型
     * @return 若为null或者为空，返回true，否则返回false
     */
    public static <K, V> boolean isEmpty(Map<K, V> map) {
        return map == null || map.isEmpty();
    }
}
