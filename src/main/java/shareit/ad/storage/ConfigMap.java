package shareit.ad.storage;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置项的内存映射
 */
public class ConfigMap extends ConcurrentHashMap<String, Object> {
}
