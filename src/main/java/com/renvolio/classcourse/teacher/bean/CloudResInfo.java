/*
 * Read-only resource entry with a name, preformatted size text, a unique id and a picture. The
 * checked flag is its only mutable state, so a selection list can toggle it on the same object.
 */
package com.renvolio.classcourse.teacher.bean;

public class CloudResInfo {
    private String name;
    private String friendlysize;
    private String resUniqueId;
    private String pic;
    private boolean isChecked;

    public String getName() {
        return name;
    }

    public String getFriendlysize() {
        return friendlysize;
    }

    public String getResUniqueId() {
        return resUniqueId;
    }

    public String getPic() {
        return pic;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String toString() {
        // Includes the checked flag, so two logs of one object differ after a toggle.
        return "CloudResInfo{" +
                "name='" + name + '\'' +
                ", friendlysize='" + friendlysize + '\'' +
                ", resUniqueId='" + resUniqueId + '\'' +
                ", pic='" + pic + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }
}
