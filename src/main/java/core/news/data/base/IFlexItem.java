/*
 * Common item contract giving id, title, description, dates, three thumbnail sizes, a source and a
 * settable view type. It extends Parcelable and Serializable, so items can be parcelled or
 * serialized.
 */
package core.news.data.base;

import android.content.Context;
import android.os.Parcelable;

import java.io.Serializable;

public interface IFlexItem extends Parcelable, Serializable {

    String getId();

    String getTitle();

    String getDesc();

    long getCreatedDate();

    long getUpdatedDate();

    String getFormattedDate(Context context, long date);

    String getThumbBig();

    String getThumbMedium();

    String getThumbSmall();

    String getSource();

    int getViewType();

    void setViewType(int viewType);

    boolean isUseDefaultAction();
}
