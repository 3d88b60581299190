/*
 * Scans /proc/cpuinfo line by line and returns a two-element array: the first "Hardware" or "model
 * name" value found as the processor name, and the number of "processor" lines as the core count.
 */
package app.core.util;

import java.io.BufferedReader;
import java.io.FileReader;

public class CpuUtils {
    /**
     * 读取 /proc/cpuinfo：[0] 处理器名称，[1] 核数
     */
    public static Object[] getCpuInfo() {
        String name = "";
        int cores = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Lines without a colon carry no key and are skipped.
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                if (key.equals("processor")) {
                    cores++;
                } else if (name.isEmpty() && (key.equals("Hardware") || key.equals("model name"))) {
                    name = line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Object[]{name, cores};
    }
}
