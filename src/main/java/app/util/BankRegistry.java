/*
 * Holds a fixed set of 27 Bank entries, each built from an eight-digit code string and a display
 * name, and hands them out as one list. getBanks fills the list on its first call and returns that
 * same list object on every later call. The order of the add calls is therefore the order callers
 * see. Any change a caller makes to the list is seen by all later callers.
 */
package app.util;

import com.example.bean.Bank;

import java.util.ArrayList;
import java.util.List;

public class BankRegistry {

    /**
     * Each constant is created once when the class loads, and every list returned shares it.
     */
    private static final Bank ICBC = new Bank("01020000", "工商银行");
    private static final Bank ABC = new Bank("01030000", "农业银行");
    private static final Bank BOC = new Bank("01040000", "中国银行");
    private static final Bank CCB = new Bank("01050000", "建设银行");
    private static final Bank BOCOM = new Bank("03010000", "交通银行");
    private static final Bank PINGAN = new Bank("03134402", "平安银行");
    private static final Bank CITIC = new Bank("03020000", "中信银行");
    private static final Bank CEB = new Bank("03030000", "光大银行");
    private static final Bank HUAXIA = new Bank("03040000", "华夏银行");
    private static final Bank CMBC = new Bank("03050000", "民生银行");
    private static final Bank CGB = new Bank("03060000", "广发银行");
    private static final Bank CMB = new Bank("03080000", "招商银行");
    private static final Bank CIB = new Bank("03090000", "兴业银行");
    private static final Bank SPDB = new Bank("03100000", "浦发银行");
    private static final Bank BEIJING = new Bank("03130011", "北京银行");
    private static final Bank TIANJIN = new Bank("03130012", "天津银行");
    private static final Bank SHANGHAI = new Bank("03130031", "上海银行");
    private static final Bank JIANGSU = new Bank("03130032", "江苏银行");
    private static final Bank CHONGQING = new Bank("03130050", "重庆银行");
    private static final Bank DALIAN = new Bank("03132102", "大连银行");
    private static final Bank HARBIN = new Bank("03132301", "哈尔滨银行");
    private static final Bank NANJING = new Bank("03133201", "南京银行");
    private static final Bank HANGZHOU = new Bank("03133301", "杭州银行");
    private static final Bank NINGBO = new Bank("03133302", "宁波银行");
    private static final Bank WENZHOU = new Bank("03133308", "温州银行");
    private static final Bank HENGFENG = new Bank("03150000", "恒丰银行");
    private static final Bank ZHEJIANG_COMMERCIAL = new Bank("03160000", "浙商银行");
    /**
     * Null until the first getBanks call; after that it is the shared cached list.
     */
    private static List<Bank> banks;

    public static List<Bank> getBanks() {
        // A cache hit skips the adds below, so the 27 entries are never added twice.
        if (banks != null) return banks;
        banks = new ArrayList<>();
        banks.add(ICBC);
        banks.add(ABC);
        banks.add(BOC);
        banks.add(CCB);
        banks.add(BOCOM);
        banks.add(PINGAN);
        banks.add(CITIC);
        banks.add(CEB);
        banks.add(HUAXIA);
        banks.add(CMBC);
        banks.add(CGB);
        banks.add(CMB);
        banks.add(CIB);
        banks.add(SPDB);
        banks.add(BEIJING);
        banks.add(TIANJIN);
        banks.add(SHANGHAI);
        banks.add(JIANGSU);
        banks.add(CHONGQING);
        banks.add(DALIAN);
        banks.add(HARBIN);
        banks.add(NANJING);
        banks.add(HANGZHOU);
        banks.add(NINGBO);
        banks.add(WENZHOU);
        banks.add(HENGFENG);
        banks.add(ZHEJIANG_COMMERCIAL);
        return banks;
    }
}
