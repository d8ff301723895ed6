/*
 * A lazily created singleton that fills two fixed lists of name parts once, in its constructor. It
 * builds random display names from one prefix, one suffix and a number below 10,000,000. It also
 * gives a fixed label followed by such a number, and a random integer within a range.
 */
package company.szkj.piximage.common;

import java.util.ArrayList;

public class NameData {
    private static NameData instance;

    private ArrayList<String> namePrefix = new ArrayList<>();
    private ArrayList<String> nameSuffix = new ArrayList<>();

    public static NameData getInstance() {
        if (instance == null) {
            instance = new NameData();
        }
        return instance;
    }

    private NameData() {
        initData();
    }

    private void initData() {
        namePrefix.add("欧阳");
        namePrefix.add("上官");
        namePrefix.add("傅红");
        namePrefix.add("张");
        namePrefix.add("独孤");
        namePrefix.add("东方");
        namePrefix.add("顾眉");
        namePrefix.add("苏念");
        namePrefix.add("百里");
        namePrefix.add("花千");
        namePrefix.add("白子");
        namePrefix.add("长孙");
        namePrefix.add("令狐");
        namePrefix.add("风清");
        namePrefix.add("无涯");

        nameSuffix.add("雪");
        nameSuffix.add("燕");
        nameSuffix.add("求败");
        nameSuffix.add("青阳");
        nameSuffix.add("不败");
        nameSuffix.add("桂");
        nameSuffix.add("溪");
        nameSuffix.add("风");
        nameSuffix.add("屠苏");
        nameSuffix.add("骨");
        nameSuffix.add("画");
        nameSuffix.add("无忌");
        nameSuffix.add("冲");
        nameSuffix.add("杨");
        nameSuffix.add("子");
    }

    public String getRandomName() {
        // Math.random is in [0, 1), so both indexes fall in 0..size-1. For example, prefix 7 "苏念",
        // suffix 3 "青阳" and number 1234567 give "苏念青阳1234567".
        int prefixIndex = (int) (Math.random() * namePrefix.size());
        int suffixIndex = (int) (Math.random() * nameSuffix.size());
        int random = (int) (Math.random() * 10000000);
        // The fallback returns the first prefix and first suffix if the index is ever out of
        // range.
        if (prefixIndex < 0 || prefixIndex >= namePrefix.size()) {
            return namePrefix.get(0) + nameSuffix.get(0) + random;
        }
        return namePrefix.get(prefixIndex) + nameSuffix.get(suffixIndex) + random;
    }
    /**
     * Returns the fixed label followed by a number in 0..9999999.
     */
    public String getBlackRandomName() {
        int postion1 = (int) (Math.random() * namePrefix.size());
        int postion2 = (int) (Math.random() * nameSuffix.size());
        int random = (int) (Math.random() * 10000000);
        if (postion1 < 0 || postion1 >= namePrefix.size()) {
            return "盗版用户"+ random;
        }
        return "盗版用户"+random;
    }

    /**
     * A positive scope gives 0 up to scope - 1, and a scope of 0 gives 0.
     */
    public int getRandomNumber(int scope) {
        return (int) (Math.random() * scope);
    }
}
