/*
 * A serializable record for one listed file, ordered newest first by its lastModified time.
 */
package company.szkj.piximage.common;

import java.io.Serializable;

public class MaterialBean implements Serializable, Comparable<MaterialBean> {
    private static final long serialVersionUID = -114425485072630639L;


    public String name;
    public String path;
    public String visit_url;

    public boolean isFile = false;
    public boolean isSelected = false;
    public int sortPosition = 0;
    public long time;

    @Override
    public int compareTo(MaterialBean bean) {
        // The arguments are swapped, so a larger time sorts first: 200 comes before 100.
        return Long.compare(bean.time, time);
    }

}
