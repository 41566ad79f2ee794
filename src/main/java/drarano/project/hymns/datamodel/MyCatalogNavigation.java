package drarano.project.hymns.datamodel;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the home screen lists: a catalog (id, name, icon, count) or a navigation item
 * (name, icon). A playlist opened as a song list carries its database id in _id.
 * The icon is not written to the Parcel, so a copy read back from a Bundle has no icon.
 */
public class MyCatalogNavigation implements Parcelable {

    private String id;
    private String name;
    private Drawable icon;
    private String count;
    private int _id;

    public MyCatalogNavigation() {
    }

    protected MyCatalogNavigation(Parcel in) {
        id = in.readString();
        name = in.readString();
        count = in.readString();
        _id = in.readInt();
    }

    public static final Parcelable.Creator<MyCatalogNavigation> CREATOR = new Parcelable.Creator<MyCatalogNavigation>() {
        @Override
        public MyCatalogNavigation createFromParcel(Parcel in) {
            return new MyCatalogNavigation(in);
        }

        @Override
        public MyCatalogNavigation[] newArray(int size) {
            return new MyCatalogNavigation[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(count);
        dest.writeInt(_id);
    }
}
